/*
 * Draws a 270-degree track, a progress arc and a round thumb, and turns touches into progress from
 * the angle of the touch around the view's centre. Every progress change, from setProgress or from
 * touch, goes through updateProgress, which clamps to 0..max, skips unchanged values, redraws and
 * tells the listener, with a flag for user changes. Both drawing and touch mapping read
 * anticlockwise, so changing it flips where progress starts; setting the field does not redraw by
 * itself.
 */
package com.privator.baileys.view.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形拖动条：灰色轨道是从左下（135°）顺时针到右下的 270° 圆弧，彩色圆弧表示进度，圆弧末端画拖动点。
 * 进度范围 0 到 max，max 取布局里的 android:max（没写时为 100，即分数）；空调温度 16-28 度用 android:max="12"。
 */
public class CircularSeekBar extends View {

    /**
     * Namespace for reading android:max straight from the XML attribute set.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * 为 true 时进度从轨道右端起逆时针增长
     */
    public boolean anticlockwise = false;

    /**
     * Read only at construction; there is no setter.
     */
    private int max = 100;
    private int progress = 0;
    private boolean isTouchEnabled = true;
    private OnCircularSeekBarChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;
    private final float thumbRadius;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Falls back to 100 when the attribute is absent; android:max="12" gives 13 positions,
            // 0 to 12.
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp stroke and 10 dp thumb radius in pixels, e.g. 24 px and 30 px at density 3.
        strokeWidth = 8 * density;
        thumbRadius = 10 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Round caps extend each end of the arc by half the stroke width.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0xFFDDDDDD);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFF58B35);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(0xFFE0601A);
    }

    public void setProgress(int progress) {
        // Programmatic changes reach the listener too, with fromUser false.
        updateProgress(progress, false);
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // Clamps first, so -5 becomes 0 and max + 3 becomes max; the equality test then drops
        // repeats, so a drag that stays on one value causes no redraw or callback.
        newProgress = Math.max(0, Math.min(max, newProgress));
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * 进度末端所在的角度（度，从 3 点钟方向顺时针量）
     */
    private float progressSweep() {
        // Float arithmetic: with max 12 and progress 6, 270 * 6 / 12 = 135 degrees.
        float sweep = SWEEP_ANGLE * progress / max;
        return anticlockwise ? -sweep : sweep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets by the larger of half the stroke and the thumb radius so that neither arc nor
        // thumb is clipped; a 200 x 300 px view with a 30 px thumb radius gets 100 - 30 = 70.
        float radius = Math.min(cx, cy) - Math.max(strokeWidth / 2, thumbRadius);
        if (radius <= 0) {
            // A view too small for the inset draws nothing.
            return;
        }
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Clockwise progress starts at 135 degrees, the left end; anticlockwise starts at 405, the
        // same point as 45, the right end, and its negative sweep grows back toward the left.
        float start = anticlockwise ? START_ANGLE + SWEEP_ANGLE : START_ANGLE;
        float sweep = progressSweep();
        // At zero progress no progress arc is drawn, but the thumb still marks the start.
        if (sweep != 0) {
            canvas.drawArc(arcRect, start, sweep, false, progressPaint);
        }
        // The thumb sits at the end of the progress arc; the y axis points down, so angles grow
        // clockwise and cos and sin give the point on the circle.
        double thumbAngle = Math.toRadians(start + sweep);
        canvas.drawCircle(cx + (float) (radius * Math.cos(thumbAngle)),
                cy + (float) (radius * Math.sin(thumbAngle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once it has started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // A tap alone already moves the progress to the touched angle.
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Any other action falls through to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 触点所在角度对应的进度；落在底部缺口里的触点算到较近的一端
     */
    private int progressAt(float x, float y) {
        // atan2 of the offset from the centre gives -180 to 180 degrees, measured clockwise from 3
        // o'clock because y grows downward.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Measures from the track's start and folds into 0..360; Java's % keeps the sign, hence +
        // 360 and a second %. Straight up is -90: (-90 - 135) % 360 = -225, + 360 = 135, half the
        // track.
        double offset = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (offset > SWEEP_ANGLE) {
            // Offsets past 270 fall in the bottom gap; those below its middle, 315, snap to the
            // end and the rest to the start. Straight down is 90, giving 315, which is not below
            // 315, so it maps to 0.
            offset = offset < (SWEEP_ANGLE + 360) / 2 ? SWEEP_ANGLE : 0;
        }
        double fraction = offset / SWEEP_ANGLE;
        if (anticlockwise) {
            // Mirrors the fraction to match onDraw, where anticlockwise progress grows from the
            // right end.
            fraction = 1 - fraction;
        }
        // Rounds to the nearest step, e.g. fraction 0.5 with max 12 gives 6.
        return (int) Math.round(fraction * max);
    }

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }
}
