/*
 * Builds its whole view in code, with no layout resource: a vertical box on a translucent black
 * rounded background that holds a spinner and an optional white message. The constructor is
 * private, so the static show is the only way to get one. show applies the cancel settings and
 * displays the dialog at once, and the caller keeps the returned instance to dismiss it later.
 */
package com.privator.baileys.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈的进度条加一行提示文字，由 show 创建并显示，调用者用 dismiss 关闭。
 */
public class CustomProgress extends Dialog {

    private CustomProgress(Context context, CharSequence message) {
        super(context);
        // requestWindowFeature has to run before setContentView, which the constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels: at density 2.0 this is 32 px, and the sides get twice that, 64 px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the black is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        // setBackground needs API level 16 or newer.
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        // Half the padding above the text keeps it apart from the spinner.
        tvMessage.setPadding(0, padding / 2, 0, 0);
        // 没有提示文字时只显示进度条
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        layout.addView(tvMessage);

        setContentView(layout);
        // The window's own background is made transparent so that only the rounded box shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 创建并显示等待对话框
     *
     * @param cancelable     返回键能否取消
     * @param cancelListener 取消时的回调，可为 null
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, message);
        dialog.setCancelable(cancelable);
        // Touches outside never cancel, even when cancelable is true, so the back key is the only
        // user action that can cancel.
        dialog.setCanceledOnTouchOutside(false);
        // The listener runs only on cancel, so it is not called when the caller closes the dialog
        // with dismiss.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
