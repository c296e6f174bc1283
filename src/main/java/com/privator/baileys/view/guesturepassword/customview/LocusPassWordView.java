/*
 * Keeps three lists of dot indices. path grows as the finger enters dots, lastPath is copied from
 * it when the finger lifts, and errorPath is copied from lastPath by markError and cleared by the
 * next touch-down. onDraw shows errorPath in red only while path is empty, and otherwise shows
 * path in the selected colour. So a markError call becomes visible only once path is empty, after
 * clearPassword or a cancelled touch.
 */
package com.privator.baileys.view.guesturepassword.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.tools.LoginCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：点按行从 0 到 8 编号，圆心在 ((2j+1)w/6, (2i+1)h/6)，与 PreviewGestureView 一致。
 * 手指经过的点依次点亮，抬起时把点亮的编号按顺序拼成字符串（如 "0124"）交给 OnCompleteListener。
 */
public class LocusPassWordView extends View {

    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFFF58B35;
    private static final int COLOR_ERROR = 0xFFE53935;

    /**
     * 正在绘制（或刚绘制完）的点
     */
    private final List<Integer> path = new ArrayList<Integer>();
    /**
     * 上一次绘制完成的点，markError 用它显示错误
     */
    private final List<Integer> lastPath = new ArrayList<Integer>();
    /**
     * 标红显示的点，下次开始绘制时清除
     */
    private final List<Integer> errorPath = new ArrayList<Integer>();
    /**
     * resetPassWord 给的密码；为 null 时和当前用户保存的手势比较
     */
    private String password;
    /**
     * Last touch position, used for the line from the last dot to the finger.
     */
    private float touchX, touchY;
    /**
     * Set from touch-down until up or cancel; the trailing line is drawn only while it is true.
     */
    private boolean touching;
    private OnCompleteListener onCompleteListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocusPassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * 设定 verifyPassword 要比较的密码（只保存在本控件里）
     */
    public void resetPassWord(String password) {
        this.password = password;
    }

    /**
     * 与 resetPassWord 设定的密码比较；没有设定时与当前用户保存的手势密码比较
     */
    public boolean verifyPassword(String password) {
        // Any non-null value set by resetPassWord takes precedence; only null falls back to the
        // stored gesture.
        String expected = this.password;
        if (expected == null) {
            // Needs a logged-in user, since getLoginUser().getUid() is called without a null
            // check.
            expected = LoginCache.getGesturePassword(getContext(),
                    BaileysApplication.getBaileysApplication().getLoginUser().getUid());
        }
        // No stored gesture means no match, even for null input; otherwise the two strings are
        // compared with TextUtils.equals.
        return expected != null && TextUtils.equals(expected, password);
    }

    /**
     * 清除已绘制的轨迹
     */
    public void clearPassword() {
        // Only path is cleared; lastPath and errorPath stay, so a red trace from markError shows
        // once path is empty.
        path.clear();
        invalidate();
    }

    /**
     * 用错误颜色显示上一次绘制的轨迹，直到下次开始绘制
     */
    public void markError() {
        // Copies lastPath rather than sharing it, so the red trace keeps its own dots.
        errorPath.clear();
        errorPath.addAll(lastPath);
        invalidate();
    }

    private float centerX(int index) {
        // Column index % 3, in sixths of the width: columns 0, 1 and 2 sit at 1/6, 3/6 and 5/6, so
        // index 5 is column 2, at x = 5w/6.
        return (index % 3 * 2 + 1) * getWidth() / 6f;
    }

    private float centerY(int index) {
        // Row index / 3: index 5 is row 1, at y = 3h/6, the middle.
        return (index / 3 * 2 + 1) * getHeight() / 6f;
    }

    private float radius() {
        // One eighth of the smaller side: on a 600 px square each dot has radius 75 px inside its
        // 200 px cell.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    /**
     * 触点所在的点的编号，不在任何点上时为 -1
     */
    private int pointAt(float x, float y) {
        float r = radius();
        // Returns the first dot whose circle holds the point, edge included; the circles do not
        // overlap, because two radii (a quarter of the side) are less than the one-third spacing
        // between centres.
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new attempt clears both the current trace and any red trace.
                path.clear();
                errorPath.clear();
                touching = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture while it is being drawn.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addPoint(pointAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(pointAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // The lift point is tested as well, so a dot reached only by the final event still
                // counts.
                addPoint(pointAt(touchX, touchY));
                lastPath.clear();
                // lastPath is refreshed even when the path is empty, so markError after a touch
                // that missed every dot shows no red dots.
                lastPath.addAll(path);
                // An empty path is never reported; dots 6, 3 and 0 in that order give "630".
                if (!path.isEmpty() && onCompleteListener != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int index : path) {
                        sb.append(index);
                    }
                    onCompleteListener.onComplete(sb.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled gesture is dropped without a report and without updating lastPath.
                path.clear();
                break;
        }
        // Every event redraws, so the trailing line follows the finger.
        invalidate();
        // Consumes every event, including the down, so that MOVE and UP keep arriving.
        return true;
    }

    private void addPoint(int index) {
        // Misses (-1) and dots already in the path are skipped, so each dot appears at most once;
        // a dot crossed between two touch samples without a sample inside it is not added.
        if (index >= 0 && !path.contains(index)) {
            path.add(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        // The red trace shows only while there is no new path; a fresh touch-down clears errorPath
        // anyway.
        boolean showError = path.isEmpty() && !errorPath.isEmpty();
        List<Integer> shown = showError ? errorPath : path;
        int lineColor = showError ? COLOR_ERROR : COLOR_SELECTED;

        // Lines and rings are a sixth of the radius wide; the one paint is reused, with its style
        // and colour changed for each dot.
        paint.setStrokeWidth(r / 6);
        for (int i = 0; i < 9; i++) {
            if (shown.contains(i)) {
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);
                // A selected dot gets a filled centre a third of the radius wide as well as its
                // outer ring.
                canvas.drawCircle(centerX(i), centerY(i), r / 3, paint);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX(i), centerY(i), r, paint);
            } else {
                paint.setColor(COLOR_NORMAL);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX(i), centerY(i), r, paint);
            }
        }

        paint.setColor(lineColor);
        // Segments join consecutive indices in drawing order, so the line shows the sequence and
        // not just the set of dots.
        for (int k = 1; k < shown.size(); k++) {
            int a = shown.get(k - 1);
            int b = shown.get(k);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        // 手指还在屏幕上时，从最后一个点连到手指
        if (touching && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }
}
