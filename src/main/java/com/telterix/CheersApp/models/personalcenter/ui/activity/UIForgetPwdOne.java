/*
 * First step of password recovery: the user enters a phone number, requests a verification code
 * and submits it, and a correct code opens UIForgetPwdTwo. Requesting a code starts a 120-second
 * countdown on the button, driven by what 99 messages that handler reposts to itself once a
 * second. sendVerificationCode and verifyCode post their forms on background threads. They report
 * back to handler with their own what codes, carrying a StringPair for a reply or nothing for an
 * exception. The isSending flag and lastSendTime connect button presses, worker threads and
 * handler.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * 忘记密码第一步
 */
public class UIForgetPwdOne extends Activity implements View.OnClickListener {

    private LinearLayout backLayout;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    /**
     * Time in milliseconds when the last countdown started. At 0 the first tap always starts one,
     * and it is set back to 0 when the server refuses to send a code.
     */
    private long lastSendTime = 0;
    /**
     * One guard shared by both requests: while either is in flight, the other is refused with the
     * is_sending toast. handleMessage clears it on every reply; the once-a-second countdown ticks
     * leave it alone.
     */
    private boolean isSending = false;

    //统计事件名称
    private String pageEventName = "忘记密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_forget_pwd_layout);
        initViews();

    }

    private void initViews() {

        sendCodeButton = (TextView) findViewById(R.id.forget_one_yzm);
        sendCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.forget_one_name);
        codeInput = (EditText) findViewById(R.id.forget_one_yzm_edi);
        findViewById(R.id.forget_one_btn).setOnClickListener(this);
        backLayout = (LinearLayout) findViewById(R.id.ll_forget_pwd_back);
        backLayout.setOnClickListener(this);
    }

    //验证输入
    private boolean validateInput() {
        // Stops at the first problem and shows a single toast. It returns true only for a present,
        // valid phone number and a non-empty code; the code's format is not checked.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdOne.this, "用户名为空", Toast.LENGTH_SHORT);
        } else if (!CommonUtils.isValidPhone(phoneInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdOne.this, "电话号格式错误", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            CommonUtils.showToast(UIForgetPwdOne.this, "验证码为空", Toast.LENGTH_SHORT);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_forget_pwd_back:
                finish();
                break;
            case R.id.forget_one_yzm:
                if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                    if (!CommonUtils.isValidPhone(phoneInput.getText().toString())) {
                        CommonUtils.showToast(UIForgetPwdOne.this, "手机号格式错误", Toast.LENGTH_LONG);
                    } else {
                        // Whole seconds since the last countdown began. For example, 130000 ms ago
                        // gives 130 and starts a new countdown, while 119 would not.
                        long period = (System.currentTimeMillis() - lastSendTime) / 1000;
                        // 距上次发送超过120秒才重新开始倒计时
                        if (120L < period) {
                            Message seconds = new Message();
                            seconds.what = 99;
                            seconds.arg1 = 120;
                            // A countdown still queued is removed first, so two chains of ticks
                            // never run at once.
                            handler.removeMessages(99);
                            handler.sendMessage(seconds);
                            lastSendTime = System.currentTimeMillis();
                        }
                        sendCodeButton.setEnabled(false);
                        CommonUtils.showToast(UIForgetPwdOne.this, "请求验证码成功", Toast.LENGTH_LONG);
                        // Sent even when no new countdown started. If a request is already in
                        // flight, the isSending guard inside refuses it.
                        sendVerificationCode();
                    }
                } else {
                    CommonUtils.showToast(UIForgetPwdOne.this, "请输入用户名", Toast.LENGTH_LONG);
                }
                break;
            case R.id.forget_one_btn:
                // Logged as an analytics event before validation, so rejected attempts are counted
                // too.
                TCAgent.onEvent(UIForgetPwdOne.this, pageEventName, "下一步");
                if (validateInput()) {
                    verifyCode();
                }
                break;
            case R.id.h_left_tv:
                TCAgent.onEvent(this, pageEventName, "返回");
                UIForgetPwdOne.this.finish();
                break;
        }
    }


    /**
     * Posts the phone number and login key to ask for a recovery code. The result comes back as
     * what 28673 with the parsed pair, or 28674 if anything throws. The handler dismisses the
     * progress dialog on either message.
     */
    private void sendVerificationCode() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(UIForgetPwdOne.this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            if (!isSending) {
                isSending = true;
                new Thread() {
                    public void run() {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("mobile", phoneInput.getText().toString());
                            map.put("loginKey", APLike.getLoginKey());
                            String response = HttpUtils
                                    .postText(
                                            map,
                                            "",
                                            AppConfig.agentBaseUrl
                                                    + "recommender/sendCheckCodeFindPwd");
                            StringPair infoPair = JsonResponseParser
                                    .parseBaseResult(response);
                            CommonUtils
                                    .sendMessage(handler, 28673,
                                            infoPair);
                        } catch (Exception e) {
                            CommonUtils
                                    .sendMessage(handler, 28674);
                        }
                    }
                }.start();
            } else {
                CommonUtils.showToast(UIForgetPwdOne.this, getString(R.string.is_sending),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Checks the number and code with the server. A reply becomes what 28675 and an exception
     * becomes 28676; on success the handler moves on to the second step.
     */
    private void verifyCode() {
        if (!CommonUtils.isNetworkAvailable(UIForgetPwdOne.this)) {
            CommonUtils.showToast(UIForgetPwdOne.this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            if (!isSending) {
                isSending = true;
                new Thread() {
                    public void run() {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("mobile", phoneInput.getText().toString());
                            map.put("verificationCode", codeInput.getText().toString());
                            String response = HttpUtils
                                    .postText(
                                            map,
                                            "",
                                            AppConfig.agentBaseUrl
                                                    + "recommender/verificationCode");
                            StringPair infoPair = JsonResponseParser
                                    .parseBaseResult(response);
                            CommonUtils
                                    .sendMessage(handler, 28675,
                                            infoPair);
                        } catch (Exception e) {
                            CommonUtils
                                    .sendMessage(handler, 28676);
                        }
                    }
                }.start();
            } else {
                CommonUtils.showToast(UIForgetPwdOne.this, getString(R.string.is_sending),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Created on the main thread, so every UI change below runs there. Each reply clears
     * isSending and closes the progress dialog before being dispatched; a countdown tick does not.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 99) {
                isSending = false;
                CommonUtils.dismissProgressDialog();
            }
            switch (msg.what) {
                case 99:
                    // Shows the seconds left, so arg1 120 shows 120秒. At 0 the label is restored
                    // and the button is enabled, which ends the chain.
                    sendCodeButton.setText(msg.arg1 + "秒");
                    if (msg.arg1 <= 0) {
                        sendCodeButton.setText(getString(R.string.regist_get_yzm));
                        sendCodeButton.setEnabled(true);
                    } else {
                        // Each tick posts the next one, one lower, after 1000 ms. A countdown from
                        // 120 therefore takes 121 messages and about two minutes.
                        Message seconds = new Message();
                        seconds.arg1 = msg.arg1 - 1;
                        msg.arg2 = 0;
                        seconds.what = 99;
                        handler.sendMessageDelayed(seconds, 1000);
                    }
                    break;
                case 28674:
                    CommonUtils.showToast(UIForgetPwdOne.this, "获取验证码异常", Toast.LENGTH_SHORT);
                    break;

                case 28676:
                    CommonUtils.showToast(UIForgetPwdOne.this, "请求异常", Toast.LENGTH_SHORT);
                    break;

                case 28675:
                    StringPair infoPair = (StringPair) msg.obj;
                    // A null pair is reported as a server fault and leaves the user on this
                    // screen.
                    if (infoPair != null) {
                        if ("0".equals(infoPair.first)) {
                            // The number and code travel as the extras phoneNum and yzm, which
                            // UIForgetPwdTwo reads. finish then removes this screen from the back
                            // stack.
                            Intent intent = new Intent(UIForgetPwdOne.this, UIForgetPwdTwo.class);
                            intent.putExtra("phoneNum", phoneInput.getText().toString());
                            intent.putExtra("yzm", codeInput.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            CommonUtils.showToast(UIForgetPwdOne.this, infoPair.second,
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(UIForgetPwdOne.this, "后台服务异常", Toast.LENGTH_SHORT);
                    }
                    break;
                case 28673:
                    StringPair sendCodePair = (StringPair) msg.obj;
                    if (sendCodePair != null) {
                        // On success the countdown keeps running, so the button stays disabled
                        // until it reaches 0.
                        if ("0".equals(sendCodePair.first)) {
                            CommonUtils.showToast(UIForgetPwdOne.this, "发送验证码成功",
                                    Toast.LENGTH_SHORT);
                        } else {
                            // The server refused to send a code, so the countdown stops and the
                            // button comes back right away. lastSendTime is reset, so the next tap
                            // starts a new countdown.
                            handler.removeMessages(99);
                            lastSendTime = 0;
                            sendCodeButton.setText(getString(R.string.regist_get_yzm));
                            sendCodeButton.setEnabled(true);
                            CommonUtils.showToast(UIForgetPwdOne.this, sendCodePair.second,
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(UIForgetPwdOne.this, "后台服务异常", Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Drops every queued message, including pending countdown ticks, so none is handled after the
     * activity is gone. Then it clears the handler field.
     */
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissProgressDialog();
        handler.removeMessages(99);
        handler.removeMessages(28673);
        handler.removeMessages(28674);
        handler.removeMessages(28675);
        handler.removeMessages(28676);
        handler = null;
    }

}
