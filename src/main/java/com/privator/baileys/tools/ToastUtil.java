/*
 * Shows a short toast that uses a custom layout, puts the text in that layout's TextView, centers
 * the toast horizontally and lifts it 80 dp. getInstance creates a single instance on first use
 * and hands it out.
 */
package com.privator.baileys.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privator.baileys.R;

public class ToastUtil {
    private Toast toast;
    private static ToastUtil toastUtil;

    public static ToastUtil getInstance(){
        if(toastUtil==null){
            toastUtil=new ToastUtil();
        }
        return toastUtil;
    }

    public void showToast(Context context, String text){
        View view= LayoutInflater.from(context).inflate(R.layout.custom_toast,null);
        TextView tv= (TextView) view.findViewById(R.id.tv_toast);
        tv.setText(text);
        toast=new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Converts 80 dp to pixels and rounds by adding 0.5 before the cast: at density 2.0 this
        // gives 160.5, which truncates to 160.
        float density =context.getResources().getDisplayMetrics().density ;
        float distance = 80*density+0.5f;
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, (int) distance);
        toast.show();
    }
}
