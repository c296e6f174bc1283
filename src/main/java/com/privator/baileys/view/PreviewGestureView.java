/*
 * Draws a 3x3 grid of dots that previews a gesture, filling each dot whose index appears in data
 * and outlining the rest. setData replaces the string and schedules a redraw.
 */
package com.privator.baileys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreviewGestureView extends View {
    //预览界面的手势
    //保存了点亮点的位置
    private String data="";
    Paint paint=new Paint();
    public PreviewGestureView(Context context) {
        super(context);
    }

    public PreviewGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each dot sits in a cell two theSize wide: with width 300, theSize is 50, the centers
        // fall at 50, 150 and 250, and the radius is 45. Rows use the same spacing, so the view
        // needs about its width in height to show every dot.
        int theSize=getWidth()/6;   //(x position/row num)/2  *2  +1
        int raduis=theSize-5;
        Paint paint=new Paint();
        paint.setStrokeWidth(2);
        for(int i=0;i<3;i++){   //row
            for(int j=0;j<3;j++){  //column
                // The index runs 0 to 8, row by row, and only single digits are looked up, so data
                // "048" lights the diagonal.
                if(data.contains(String.valueOf(i*3+j))){
                    paint.setColor(0xFFF58B35);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle((j*2+1)*(theSize), (i*2+1)*(theSize), raduis, paint);
                }else{
                    paint.setColor(0xffffffff);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle((j*2+1)*(theSize) , (i*2+1)*(theSize), raduis, paint);
                }
            }
        }

    }
    public void setData(String data){
        this.data=data;
        postInvalidate();
    }
}
