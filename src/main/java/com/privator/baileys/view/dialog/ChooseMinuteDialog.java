/*
 * Bottom-anchored dialog offering three minute options; tapping one passes the first two
 * characters of its label to the listener registered with setClicklistener. The content is built
 * in onCreate, so the layout and its handlers exist only after the dialog is first shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privator.baileys.R;

public class ChooseMinuteDialog extends AlertDialog {
    /**
     * Must be set before any option is tapped, because the handlers call it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    public ChooseMinuteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.choose_minute_dialog, null);
        setContentView(linearLayout);
        Window dialogWin = getWindow();
        WindowManager.LayoutParams lp = dialogWin.getAttributes();
        // Sizes the dialog window to its inflated layout rather than a fixed width or height.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(lp);
        setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        getWindow().setGravity(Gravity.BOTTOM);
        final TextView tvTen = (TextView) linearLayout.findViewById(R.id.tv_10);
        tvTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first two characters are sent, so a label beginning "10" yields "10". A
                // label shorter than two characters makes substring throw.
                clickListenerInterface.setMinute(tvTen.getText().toString().substring(0, 2));
            }
        });
        final TextView tvTwenty = (TextView) linearLayout.findViewById(R.id.tv_20);
        tvTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.setMinute(tvTwenty.getText().toString().substring(0, 2));
            }
        });
        final TextView tvThirty = (TextView) linearLayout.findViewById(R.id.tv_30);
        tvThirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.setMinute(tvThirty.getText().toString().substring(0, 2));
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Receives the two-character minute text. The dialog does not dismiss itself after a choice,
     * so the implementer decides whether to close it.
     */
    public interface ClickListenerInterface {
        void setMinute(String str);
    }
}
