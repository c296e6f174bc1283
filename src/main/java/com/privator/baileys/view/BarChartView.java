/*
 * Draws a seven-column bar chart from data. Each column is a full-height background bar in
 * columnBg, with a bar in columnColor over it scaled against the largest value, and a label from
 * week drawn below. init picks both colors once from BaileysApplication.isBusinessCar, and
 * updateData swaps the values and schedules a redraw.
 */
package com.privator.baileys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.privator.baileys.BaileysApplication;

public class BarChartView extends View {
    private Paint recPaint;
    int columnColor = 0;
    int columnBg = 0;
    private int[] data;
    /**
     * The column index reads a label from this array with the same i as it reads data, so each
     * drawn column needs a label here.
     */
    private String[] week = {"一", "二", "三", "四", "五", "六", "日"};

    public BarChartView(Context context) {
        super(context);
        init(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        recPaint = new Paint();
        // Initial values, drawn until updateData replaces them.
        data = new int[]{1, 2, 3, 4, 5, 6, 7};
        if (BaileysApplication.isBusinessCar) {
            columnColor = 0xFFF1C69F;
            columnBg = 0xFF5C5B5B;
        } else {
            columnColor = 0xFFF58B35;
            columnBg = 0xffffffff;

        }
    }

    public void updateData(int[] data) {
        // postInvalidate queues a redraw and can be called from a thread other than the UI thread.
        this.data = data;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int margin = (int) (width * 0.08);
        int columnSize = 50;
        // The width left after both margins and seven 50-pixel columns is split over six gaps:
        // width 1000 gives margin 80 and gap (1000-160-350)/6 = 81.
        int columnMargin = (int) ((width - margin * 2 - columnSize * 7) / 6.0);
        // Adding one keeps the divisor below above zero when every value is zero, and leaves at
        // least one step of background above the tallest bar.
        int max = getMax(data) + 1;
        int heightStep = (height - margin * 2) / max;
        if (data != null && data.length > 0) {
            int thisCount = data.length;
            for (int i = 0; i < thisCount; i++) {
                Rect rectbg = new Rect();
                recPaint.setColor(columnBg);
                rectbg.left = margin + i * (columnMargin + columnSize);
                rectbg.right = margin + i * (columnMargin + columnSize) + columnSize;
                rectbg.top = margin;
                rectbg.bottom = height - margin;
                canvas.drawRect(rectbg, recPaint);
                recPaint.setColor(Color.WHITE);
                recPaint.setTextSize(columnSize);
                canvas.drawText(week[i], rectbg.left, rectbg.bottom + margin, recPaint);
                int value = data[i];
                recPaint.setColor(columnColor);
                Rect rect = new Rect();
                rect.left = margin + i * (columnMargin + columnSize);
                rect.right = margin + i * (columnMargin + columnSize) + columnSize;
                // With height 600 and data 1..7, max is 8 and heightStep is (600-160)/8 = 55.
                // Value 7 gets top 1*55+80 = 135, while value 0 gets top 520, equal to bottom, so
                // that bar is empty.
                rect.top = (max - value) * heightStep + margin;
                rect.bottom = height - margin;
                canvas.drawRect(rect, recPaint);

            }
        }
    }

    /**
     * Returns the largest element, or 0 for an empty array.
     */
    private int getMax(int[] num) {
        int max = 0;
        if (num.length > 0) {
            max = num[0];
            for (int i = 1; i < num.length; i++) {
                if (max < num[i])
                    max = num[i];
            }
        }
        return max;
    }
}
