/*
 * Lets the user type up to 200 characters of feedback and posts it to the server on a background
 * thread. onClick rejects blank text. submitFeedback checks the network and shows a progress
 * dialog, then the worker thread reports to resultHandler with what 0 for success or 1 for
 * failure. resultHandler closes the dialog and either finishes the screen with the server's
 * message or shows an error toast.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class UIFeedBack extends Activity implements View.OnClickListener {

    private EditText feedbackInput;

    /**
     * Created as a field on the main thread, so it handles its messages there and may touch the
     * UI. what 1 carries a StringPair when the server refused, or nothing when an exception was
     * thrown, hence the null check.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonUtils.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    StringPair successPair = (StringPair) msg.obj;
                    Toast.makeText(UIFeedBack.this, successPair.second, Toast.LENGTH_SHORT).show();
                    UIFeedBack.this.finish();
                    break;
                case 1:
                    if (msg.obj == null) {
                        Toast.makeText(UIFeedBack.this, "提交失败", Toast.LENGTH_SHORT).show();
                    } else {
                        StringPair infoPair = (StringPair) msg.obj;
                        Toast.makeText(UIFeedBack.this, infoPair.second, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ((TextView) findViewById(R.id.h_header_title)).setText("意见反馈");
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        findViewById(R.id.btn_feedback_commit).setOnClickListener(this);
        feedbackInput = (EditText) findViewById(R.id.et_feedback_content);
        InputFilter[] contentFilter = new InputFilter[1];
        // The box accepts at most 200 characters; input beyond that, typed or pasted, is cut off.
        contentFilter[0] = new InputFilter.LengthFilter(200);
        feedbackInput.setFilters(contentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_left_tv:
                finish();
                break;
            case R.id.btn_feedback_commit:
                String content = feedbackInput.getText().toString();
                // trim catches input of only whitespace: "   " passes isEmpty but trims to length
                // 0.
                if (TextUtils.isEmpty(content) || (content.trim().length() < 1)) {
                    Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(content);
                }
                break;
        }
    }

    private void submitFeedback(final String content) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            CommonUtils.showProgressDialog(this);
            new Thread() {
                public void run() {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("loginKey", APLike.getLoginKey());
                        map.put("clientType", "ANDROID");
                        map.put("content", content);
                        String response = HttpUtils.postText(map, APLike.getLoginKey(), AppConfig.agentBaseUrl + "appFeedback/saveFeedback");
                        StringPair infoPair = JsonResponseParser.parseBaseResult(response);
                        // Success is a first field of "0". Any other code goes out as what 1 with
                        // the server's text in second, which the handler shows.
                        if ("0".equals(infoPair.first)) {
                            CommonUtils.sendMessage(resultHandler, 0, infoPair);
                        } else {
                            CommonUtils.sendMessage(resultHandler, 1, infoPair);
                        }
                    } catch (Exception e) {
                        // No object is attached, so the handler falls back to its fixed failure
                        // toast.
                        CommonUtils.sendMessage(resultHandler, 1);
                    }
                }
            }.start();
        }
    }
}
