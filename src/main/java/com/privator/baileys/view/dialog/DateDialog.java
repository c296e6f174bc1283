/*
 * Builds its layout in code: a full-width DatePicker set to the given date, and below it a row in
 * which Cancel and OK split the width equally. Both buttons use the dialog's own onClick. It reads
 * the picker's current date, passes it to onClickOK or onClickCancel and then dismisses the
 * dialog. The listener must not be null, since onClick calls it without a check.
 */
package com.privator.baileys.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/**
 * 日期选择对话框：一个 DatePicker 加确定、取消两个按钮。month 与 DatePicker 一致，从 0 开始。
 */
public class DateDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener listener;
    private DatePicker datePicker;
    private Button btnOk;

    public DateDialog(Context context, OnDialogClickListener listener, int year, int month, int day) {
        super(context);
        this.listener = listener;
        // Has to run before setContentView, which comes last in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);

        datePicker = new DatePicker(context);
        // No change listener is given, because the date is read only when a button is pressed.
        datePicker.init(year, month, day, null);
        layout.addView(datePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(this);
        btnOk = new Button(context);
        btnOk.setText("确定");
        btnOk.setOnClickListener(this);
        // Width 0 with weight 1 gives each button half of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(btnCancel, lp);
        // The second button gets its own copy of the params, so the two views do not share one
        // LayoutParams object.
        buttons.addView(btnOk, new LinearLayout.LayoutParams(lp));
        layout.addView(buttons);

        setContentView(layout);
    }

    /**
     * 显示对话框
     */
    public void myShow() {
        show();
    }

    @Override
    public void onClick(View v) {
        // 失去焦点时 DatePicker 才提交手动输入的值
        datePicker.clearFocus();
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        // Any click that is not OK counts as cancel; in this class only the two buttons use this
        // listener.
        if (v == btnOk) {
            listener.onClickOK(datePicker, year, month, day);
        } else {
            // Cancel still reports the picker's date, so the listener can see what was shown.
            listener.onClickCancel(datePicker, year, month, day);
        }
        // The dialog closes after either callback returns, whatever the listener did.
        dismiss();
    }

    public interface OnDialogClickListener {
        void onClickOK(DatePicker dp, int year, int month, int day);

        void onClickCancel(DatePicker dp, int year, int month, int day);
    }
}
