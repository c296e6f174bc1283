/*
 * Centered confirmation dialog with a title and two buttons whose texts come from the constructor.
 * onCreate inflates the business or standard layout according to BaileysApplication.isBusinessCar
 * and fills in the texts. Button taps are routed by id to the yes or no method of the listener set
 * through setClicklistener.
 */
package com.privator.baileys.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;

public class CustomYesOrNoDialog extends AlertDialog {

    public Context context;
    private String title;
    private String okTxt;
    private String cancelTxt;
    private ClickListenerInterface clickListenerInterface;

    /**
     * The strings are read only in initView during onCreate, so they must be passed here; no
     * setter changes them afterwards.
     */
    public CustomYesOrNoDialog(Context context, String title, String okTxt, String cancelTxt) {
        super(context);
        this.context = context;
        this.title = title;
        this.okTxt = okTxt;
        this.cancelTxt = cancelTxt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        RelativeLayout llDialogLayout;
        if (BaileysApplication.isBusinessCar) {
            llDialogLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_layout_business, null);
        } else {
            llDialogLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_layout, null);
        }
        setContentView(llDialogLayout);

        Window dialogWin = getWindow();
        WindowManager.LayoutParams lp = dialogWin.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(lp);
        setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        getWindow().setGravity(Gravity.CENTER);

        Button btnNo = (Button) llDialogLayout.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new ClickListener());
        btnNo.setText(cancelTxt);

        Button btnYes = (Button) llDialogLayout.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new ClickListener());
        btnYes.setText(okTxt);

        // This local variable shadows the field, which is why the text comes from this.title.
        TextView title = (TextView) llDialogLayout.findViewById(R.id.tvTitle);
        title.setText(this.title);

        // An outside tap cannot close the dialog, so the user has to press one of the two buttons.
        setCanceledOnTouchOutside(false);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Neither callback is preceded by a dismiss, so the implementer closes the dialog. The
     * listener must be registered before a button is tapped, because ClickListener calls it
     * without a null check.
     */
    public interface ClickListenerInterface {
        public void yes();

        public void no();
    }

    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    clickListenerInterface.yes();
                    break;
                case R.id.btn_no:
                    clickListenerInterface.no();
                    break;
            }
        }
    }
}
