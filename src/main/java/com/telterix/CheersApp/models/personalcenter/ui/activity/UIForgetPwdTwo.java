/*
 * Second step of password recovery: takes the phone number and code passed by the first step as
 * the phoneNum and yzm extras, then has the user enter and confirm a new password. onClick
 * validates the input, and resetPassword posts all three on a background thread, guarded by
 * isSubmitting. handler receives what 24577 with the parsed reply or 24578 on an exception. A
 * reply with code "0" finishes the screen; any other outcome clears the guard so the user can try
 * again.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 忘记密码第二步
 */
public class UIForgetPwdTwo extends Activity implements View.OnClickListener {

    private LinearLayout backLayout;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    /**
     * Set when a request starts and cleared on every message the handler receives. A second tap
     * while waiting only shows the is_sending toast.
     */
    private boolean isSubmitting = false;
    private String phoneNumber;
    private String verificationCode;
    //统计事件名称
    private String pageEventName = "忘记密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_forget_pwd_two_layout);
        initViews();
        // Read once at creation and sent as they are. getStringExtra gives null if the first step
        // did not supply an extra.
        phoneNumber = getIntent().getStringExtra("phoneNum");
        verificationCode = getIntent().getStringExtra("yzm");
    }

    private void initViews() {
        findViewById(R.id.forget_two_btn).setOnClickListener(this);
        newPwdInput = (EditText) findViewById(R.id.forget_two_newpwd);
        confirmPwdInput = (EditText) findViewById(R.id.forget_two_again_edi);
        backLayout = (LinearLayout) findViewById(R.id.ll_reset_pwd_back);
        backLayout.setOnClickListener(this);
    }

    //验证输入
    private boolean validateInput() {
        if (TextUtils.isEmpty(newPwdInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdTwo.this, "密码为空",
                    Toast.LENGTH_SHORT);
        } else if (!Pattern.compile("^[0-9A-Za-z]{6,15}$")
                .matcher(newPwdInput.getText().toString()).find()) {
            CommonUtils.showToast(UIForgetPwdTwo.this, "密码格式错误",
                    Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(confirmPwdInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdTwo.this, "请确认密码", Toast.LENGTH_SHORT);
        } else if (!newPwdInput.getText().toString()
                .equals(confirmPwdInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdTwo.this, "两次输入的密码不一致",
                    Toast.LENGTH_LONG);
        } else {
            return true;
        }
        return false;
    }

    private void resetPassword() {
        if (!CommonUtils.isNetworkAvailable(this)) {
                CommonUtils.showToast(UIForgetPwdTwo.this, getString(R.string.no_net),
                        Toast.LENGTH_SHORT);
        } else {
            if (!isSubmitting) {
                isSubmitting = true;
                // The dialog is closed by the handler on either message, and in onDestroy.
                CommonUtils.showProgressDialog(UIForgetPwdTwo.this);
                new Thread() {
                    public void run() {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("loginKey", APLike.getLoginKey());
                            map.put("verificationCode", verificationCode);
                            map.put("mobile", phoneNumber);
                            map.put("password", newPwdInput.getText().toString());
                            String response = HttpUtils.postText(map, "",
                                    AppConfig.agentBaseUrl
                                            + "recommender/findPassword");
                            StringPair infoPair = JsonResponseParser
                                    .parseBaseResult(response);
                            CommonUtils
                                    .sendMessage(handler,
                                            24577,
                                            infoPair);
                        } catch (Exception e) {
                            CommonUtils.sendMessage(handler,
                                    24578);
                        }
                    }
                }.start();
            } else {
                CommonUtils.showToast(UIForgetPwdTwo.this,
                        getString(R.string.is_sending), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Created on the main thread, so its toasts and finish run there. It clears isSubmitting and
     * the dialog before the switch, for success, refusal and exception alike.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isSubmitting = false;
            CommonUtils.dismissProgressDialog();
            switch (msg.what) {
                case 24578:
                    CommonUtils.showToast(UIForgetPwdTwo.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                case 24577:
                    StringPair infoPair = (StringPair) msg.obj;
                    if (infoPair != null) {
                        // A first field of "0" means the password was reset. Any other code shows
                        // the server's text from second, and the user stays on this screen.
                        if ("0".equals(infoPair.first)) {
                            CommonUtils.showToast(UIForgetPwdTwo.this, "找回密码成功", Toast.LENGTH_SHORT);
                            UIForgetPwdTwo.this.finish();
                        } else {
                            CommonUtils.showToast(UIForgetPwdTwo.this, infoPair.second,
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(UIForgetPwdTwo.this, "后台服务异常", Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_reset_pwd_back:
                finish();
                break;
            case R.id.h_left_tv:
                UIForgetPwdTwo.this.finish();
                break;
            case R.id.forget_two_btn:
                // Counted as an analytics event before validation, so rejected attempts are logged
                // too.
                TCAgent.onEvent(UIForgetPwdTwo.this, pageEventName, "完成");
                if (validateInput()) {
                    resetPassword();
                }
                break;
        }
    }

    /**
     * Removes any queued replies so none is handled after the activity is gone, then clears the
     * handler field.
     */
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissProgressDialog();
        handler.removeMessages(24577);
        handler.removeMessages(24578);
        handler = null;
    }

}
