/*
 * Registers a new account in two steps: requesting a verification code for the phone number, then
 * submitting the form. Each network call runs on its own worker thread and reports to
 * messageHandler by code: 4097 or 4098 for the code request, and 4099 or 4100 for registration.
 * The same handler drives a 120-second countdown on the get-code button through self-posted code
 * 99 messages. The countdown is started from onClick and removed on success and in onDestroy. A
 * successful registration saves the login key, user type and login status in APLike, opens UINavi
 * and finishes.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.utils.MyException;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.TextBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 注册页面 1.获取验证码 2.注册
 */
public class UIRegist extends Activity implements View.OnClickListener {
    private RelativeLayout showPwdLayout;
    private ImageView showPwdIcon;// 密码显示、隐藏
    private LinearLayout backLayout;// 返回
    /**
     * referrerInput may be left blank; when filled it must be 11 or 12 characters long.
     */
    private EditText phoneInput, passwordInput, confirmPasswordInput,
            verificationCodeInput, referrerInput;
    private TextView getCodeButton;
    /**
     * Tracks whether passwordInput shows plain text; only that field is switched, and the
     * confirmation stays as it is.
     */
    private boolean passwordVisible = false;
    /**
     * Wall-clock time in milliseconds of the last countdown start. The initial 0 makes the first
     * valid tap start one, since the elapsed seconds then far exceed 120.
     */
    private long lastCodeSentTime = 0L;
    /**
     * Checked by register and sendVerificationCode before they start, and set false by
     * messageHandler on any reply other than a countdown tick.
     */
    private boolean requestInProgress = false;

    /**
     * Event name passed to TCAgent.onEvent for the register and back clicks.
     */
    private String eventId = "注册";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_registered_layout);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
    }

    // 初始化视图
    private void initViews() {
        showPwdLayout = (RelativeLayout) findViewById(R.id.ll_show_pwd);
        showPwdIcon = (ImageView) findViewById(R.id.ib_registered_show_pwd);
        backLayout = (LinearLayout) findViewById(R.id.ll_registered_back);
        // Listeners for the eye toggle, back layout, register and get-code buttons are all set
        // here and dispatched by onClick.
        showPwdLayout.setOnClickListener(this);
        showPwdIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.regist_phone_num);
        passwordInput = (EditText) findViewById(R.id.regist_pw);
        confirmPasswordInput = (EditText) findViewById(R.id.regist_pw_again);
        verificationCodeInput = (EditText) findViewById(R.id.regist_yzm);
        referrerInput = (EditText) findViewById(R.id.regist_tjr);
        // Its text is rewritten on each countdown tick and reset to R.string.regist_get_yzm when
        // the count reaches 0.
        getCodeButton = (TextView) findViewById(R.id.regist_get_yzm);
        findViewById(R.id.regist_btn).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    // 输入验证
    private boolean validateInput() {
        // Rules run in order and stop at the first failure, each showing one long toast. The order
        // is: phone empty, phone format, password empty, confirmation empty, code empty, referrer
        // length, password pattern, then password match.
        boolean result = false;
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            CommonUtils.showToast(this, "请输入手机号", Toast.LENGTH_LONG);
        } else if (!CommonUtils.isValidPhone(phoneInput.getText().toString())) {
            CommonUtils.showToast(this, "手机号格式错误", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            CommonUtils.showToast(this, "请输入密码", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, "请再次输入密码", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(verificationCodeInput.getText().toString())) {
            CommonUtils.showToast(this, "请输入验证码", Toast.LENGTH_LONG);
        } else if (!(referrerInput.getText().length() == 0)
                && !(referrerInput.getText().length() == 11)
                && !(referrerInput.getText().length() == 12)) {
            // Reached when the referrer is neither blank nor 11 or 12 characters long: lengths 0
            // and 11 pass, while 10 lands here. Only the length is checked, not the characters.
            CommonUtils.showToast(this, "请输入正确的手机号或推荐码",
                    Toast.LENGTH_LONG);
        } else if (!Pattern.compile("^[0-9A-Za-z]{6,15}$")
                .matcher(passwordInput.getText().toString()).find()) {
            // Reached when the password is not 6 to 15 ASCII letters or digits: abc123 passes,
            // while abc12 (five characters) and abc_123 (underscore) fail.
            CommonUtils.showToast(this, "密码格式错误", Toast.LENGTH_LONG);
        } else if (!TextUtils.isEmpty(passwordInput.getText().toString())
                && !TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            // The comparison is exact and case-sensitive, so Abc123 against abc123 is rejected.
            if (!passwordInput.getText().toString()
                    .equals(confirmPasswordInput.getText().toString())) {
                CommonUtils.showToast(this, "两次输入的密码不一致", Toast.LENGTH_LONG);
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_show_pwd:
            case R.id.ib_registered_show_pwd:
                if (passwordVisible) {
                    showPwdIcon.setImageResource(R.drawable.new_show_pwd);
                    passwordInput
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    passwordVisible = false;
                } else {
                    showPwdIcon.setImageResource(R.drawable.hidden_pwd);
                    passwordInput
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    passwordVisible = true;
                }
                break;
            case R.id.ll_registered_back:
                finish();
                break;
            case R.id.regist_get_yzm:
                // The phone number is checked again here with its own toasts, since requesting a
                // code does not go through validateInput.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    CommonUtils.showToast(this, "请输入电话号", Toast.LENGTH_LONG);
                } else if (!CommonUtils.isValidPhone(phoneInput.getText()
                        .toString())) {
                    CommonUtils.showToast(this, "手机号格式错误", Toast.LENGTH_LONG);
                } else {
                    // 距上次发送超过 120 秒才重新开始倒计时
                    if (120L < (System.currentTimeMillis() - lastCodeSentTime) / 1000L) {
                        // Worked case: a first tap at time T starts the count at 120. A tap at T
                        // plus 30 s finds 30 elapsed seconds, so the running countdown is left
                        // alone, though a new code is still requested below. With integer
                        // division, a restart needs at least 121 whole seconds since the last
                        // start.
                        Message msg = new Message();
                        msg.what = 99;
                        msg.arg1 = 120;
                        // Pending ticks are removed first, so two countdowns never run side by
                        // side.
                        messageHandler.removeMessages(99);
                        messageHandler.sendMessage(msg);
                        lastCodeSentTime = System.currentTimeMillis();
                    }
                    // Disabled on every valid tap; the only place that enables it again is the
                    // countdown reaching 0.
                    getCodeButton.setEnabled(false);
                    sendVerificationCode();
                }

                break;

            case R.id.regist_btn:
                // The event is logged before validation, so taps with invalid input are counted as
                // well.
                TCAgent.onEvent(this, eventId, "注册");
                if (validateInput()) {
                    register();
                }
                break;
            case R.id.h_left_tv:
                TCAgent.onEvent(this, eventId, "返回");
                this.finish();
                break;
        }
    }

    // 用户注册
    private void register() {
        // With no connection only the toast shows; no dialog or thread is started.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "无网络连接", Toast.LENGTH_SHORT);
            return;
        }
        if (!requestInProgress) {
            // Closed by messageHandler when 4099 or 4100 arrives, or by onDestroy.
            CommonUtils.showProgressDialog(this);
            new Thread() {
                public void run() {
                    try {
                        // The body carries the stored login key and the phone, password and
                        // verification code as typed. The referrer goes under upperRecommanderNo
                        // and may be blank.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        params.put("mobile", phoneInput.getText().toString());
                        params.put("password", passwordInput.getText()
                                .toString());
                        params.put("verificationCode", verificationCodeInput
                                .getText().toString());
                        params.put("upperRecommanderNo", referrerInput
                                .getText().toString());
                        String httpResponse = HttpUtils.postText(params, "",
                                AppConfig.agentBaseUrl
                                        + "recommender/register");
                        // Parsed with the login parser, so the reply offers the responseCode,
                        // loginKey, userType and showMsg fields that the handler reads.
                        TextBundle result = JsonResponseParser
                                .parseLoginResult(httpResponse);
                        CommonUtils
                                .sendMessage(messageHandler, 4099, result);
                    } catch (MyException e) {
                        // Both catch blocks post the same failure code with no payload, so a
                        // MyException and any other exception show the same toast.
                        CommonUtils.sendMessage(messageHandler, 4100);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler, 4100);
                    }

                }
            }.start();
        } else {
            CommonUtils.showToast(this, getString(R.string.is_sending),
                    Toast.LENGTH_SHORT);
        }
    }

    // 发送验证码
    private void sendVerificationCode() {
        // No progress dialog opens for the code request; the countdown started in onClick is the
        // visible feedback.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (!requestInProgress) {
            new Thread() {
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        // Only the phone number is sent.
                        params.put("mobile", phoneInput.getText().toString());
                        String httpResponse = HttpUtils.postText(params, "",
                                AppConfig.agentBaseUrl
                                        + "recommender/sendCheckCodeRegister");
                        StringPair result = JsonResponseParser
                                .parseBaseResult(httpResponse);
                        // Posted as 4097 with the parsed pair; any exception from the request or
                        // parser posts 4098 instead.
                        CommonUtils
                                .sendMessage(messageHandler, 4097, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler, 4098);
                    }
                }
            }.start();

        } else {
            CommonUtils.showToast(this, getString(R.string.is_sending),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Countdown ticks pass through here too, but only a reply clears requestInProgress and
     * dismisses the progress dialog.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 99) {
                requestInProgress = false;
                CommonUtils.dismissProgressDialog();
            }
            switch (msg.what) {
                case 99:
                    // Each tick shows the remaining seconds. At 0 it restores the label and
                    // enables the button; otherwise it schedules the next tick one second later
                    // with arg1 minus one. The count runs 120, 119, down to 0, keeping the button
                    // disabled for about 120 seconds.
                    getCodeButton.setText(msg.arg1 + "秒");
                    if (msg.arg1 <= 0) {
                        getCodeButton
                                .setText(getString(R.string.regist_get_yzm));
                        getCodeButton.setEnabled(true);
                    } else {
                        // A fresh Message is built because the one being handled is recycled by
                        // the Looper once handleMessage returns and cannot be sent again.
                        Message m = new Message();
                        m.arg1 = msg.arg1 - 1;
                        msg.arg2 = 0;
                        m.what = 99;
                        messageHandler.sendMessageDelayed(m, 1 * 1000);
                    }
                    break;
                case 4097:
                    StringPair sendCodeResult = (StringPair) msg.obj;
                    // "0" in sendCodeResult.first means the code was sent; otherwise
                    // sendCodeResult.second holds the text to show.
                    if ("0".equals(sendCodeResult.first)) {
                        CommonUtils.showToast(UIRegist.this, "发送验证码成功",
                                Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(UIRegist.this, sendCodeResult.second,
                                Toast.LENGTH_SHORT);
                    }

                    break;
                case 4098:
                    CommonUtils.showToast(UIRegist.this, "获取验证码异常",
                            Toast.LENGTH_SHORT);
                    break;

                case 4099:// 注册操作
                    TextBundle result = (TextBundle) msg.obj;

                    // Same success rule as login: "0" in result.responseCode, with loginKey and
                    // userType saved. The countdown is stopped before leaving.
                    if ("0".equals(result.responseCode)) {
                        APLike.setLoginKey(UIRegist.this, result.loginKey);
                        APLike.setUserType(UIRegist.this, result.userType);
                        APLike.setLoginStatus(UIRegist.this, true);
                        messageHandler.removeMessages(99);
                        Intent navIntent = new Intent(UIRegist.this,
                                UINavi.class);
                        // UINavi starts, the rececice broadcast goes out, and this activity
                        // finishes so that back does not return to the form.
                        UIRegist.this.startActivity(navIntent);
                        UIRegist.this.sendBroadcast(new Intent("rececice"));
                        UIRegist.this.finish();

                    } else {
                        CommonUtils.showToast(UIRegist.this, result.showMsg,
                                Toast.LENGTH_SHORT);
                    }

                    break;
                case 4100:
                    // A generic toast is shown; the payload is empty for this code.
                    CommonUtils.showToast(UIRegist.this, "注册异常",
                            Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Queued ticks and replies are removed before the handler reference is cleared. Without
        // removing code 99, the self-posting countdown would keep running after the activity is
        // gone.
        CommonUtils.dismissProgressDialog();
        messageHandler.removeMessages(99);
        messageHandler.removeMessages(4097);
        messageHandler.removeMessages(4098);
        messageHandler.removeMessages(4099);
        messageHandler.removeMessages(4100);
        messageHandler = null;
        super.onDestroy();
    }

}
