/*
 * Feedback screen: the submit button trims the typed text, rejects it with a toast when it is
 * empty, and otherwise sends it with NetHelper.feedBack. On success the server's rspDesc is shown
 * and the screen finishes; on failure the error text is shown and the screen stays open with the
 * text still in the box. onCreate picks the layout from isBusinessCar and sets
 * MainFragment.isVerifyGesture to false.
 */
package com.privator.baileys.activity.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 意见反馈
 */
public class SuggestionActivity extends BaseActivity {

    private EditText etFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_suggestion_business);
        } else {
            setContentView(R.layout.activity_suggestion);
        }
        initView();
        MainFragment.isVerifyGesture = false;
    }

    private void initView() {
        CustomTitleLayout.tvName.setText("意见反馈");
        //往编辑框中输入内容
        etFeedBack = (EditText) findViewById(R.id.et_feed_back);

        //为提交按钮设置点击事件
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit_suggestion);
        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " becomes "" and
                // gets the empty-content toast instead of a request.
                final String content = etFeedBack.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.getInstance().showToast(getApplicationContext(), "内容不能为空");
                } else {
                    NetHelper.getInstance().feedBack(content, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            // Any response that reaches onSuccess shows rspDesc and closes the
                            // screen; a missing rspDesc throws JSONException, which the callback
                            // declares.
                            ToastUtil.getInstance().showToast(getApplicationContext(), response.getString("rspDesc"));
                            finish();
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            // The screen is not finished here, so the user can submit the same
                            // text again.
                            ToastUtil.getInstance().showToast(getApplicationContext(), error.toString());
                        }
                    });
                }
            }
        });

    }
}
