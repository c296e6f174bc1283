/*
 * Bottom-anchored dialog that lets the user pick one of two map apps or cancel. onCreate builds
 * the layout, and a shared ClickListener routes each tap by view id to the matching method of the
 * listener set through setClicklistener. In the business-car palette the cancel button gets a
 * brown rounded background.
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

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;

public class CustomMapDialog extends AlertDialog{

    public Context context;
    private String title;
    private String okTxt;
    private String cancelTxt;
    private ClickListenerInterface clickListenerInterface ;

    public CustomMapDialog(Context context) {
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

    /**
     * Called from onCreate, so the views and handlers below exist only after the dialog has been
     * shown once.
     */
    public void initView(){
        LinearLayout llDialogLayout= (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.map_dialog_layout,null);
        setContentView(llDialogLayout);
        Window dialogWin = getWindow();
        WindowManager.LayoutParams lp = dialogWin.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(lp);
        setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        getWindow().setGravity(Gravity.BOTTOM);
        // Each of the three options gets its own ClickListener instance. The instances hold no
        // state, so the switch on the view id alone decides which callback runs.
        TextView tvBaiduMap= (TextView) llDialogLayout.findViewById(R.id.tv_baidu);
        tvBaiduMap.setOnClickListener(new ClickListener());
        TextView tvGaodeMap = (TextView) llDialogLayout.findViewById(R.id.tv_gaode);
        tvGaodeMap.setOnClickListener(new ClickListener());
        TextView tvCancel = (TextView) llDialogLayout.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new ClickListener());
        if (BaileysApplication.isBusinessCar) {
            tvCancel.setBackgroundResource(R.drawable.dialog_brown_round);
        }
    }

    /**
     * Must be set before an option is tapped, because ClickListener calls it without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface=clickListenerInterface;
    }

    /**
     * No callback is followed by a dismiss, so closing the dialog after a choice or a cancel is up
     * to the implementer.
     */
    public interface  ClickListenerInterface{
        public void Gaode();
        public void Baidu();
        public void cancel();
    }

   public class ClickListener implements View.OnClickListener{
       @Override
       public void onClick(View v) {
           switch (v.getId()){
               case R.id.tv_gaode:
                   clickListenerInterface.Gaode();
                   break;
               case R.id.tv_baidu:
                   clickListenerInterface.Baidu();
                   break;
               case R.id.tv_cancel:
                   clickListenerInterface.cancel();
                   break;
           }
       }
   }
}
