/*
 * Signs a user in with a phone number and password. The login button runs validateInput, then a
 * worker thread posts the fields and the device id to the login endpoint and parses the reply. The
 * result, or a failure code when anything throws, is handed to messageHandler on the main thread,
 * where the progress dialog closes. On success the login status, key, user type and user name are
 * saved, then UINavi opens and this screen finishes. The same click handler toggles password
 * visibility and opens registration or password recovery, and the phone field is prefilled with
 * the saved user name when one exists.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.TextBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆界面
 */
public class UILogin extends Activity implements View.OnClickListener {
    private EditText phoneInput, passwordInput;
    /**
     * Opened in onCreate and closed in onDestroy; on a successful login under a different phone
     * number it deletes the stored notices.
     */
    private NoticeDao userManager;
    /**
     * Checked by login before starting a request, and set back to false by messageHandler for
     * every reply it handles.
     */
    private boolean loginInProgress = false;

    /**
     * Event name passed to TCAgent.onEvent for the login, register and forgot-password clicks,
     * with the button's label as the second value.
     */
    private String eventId = "登录";
    private LinearLayout showPwdLayout;
    private ImageView showPwdIcon;
    /**
     * Tracks whether the password field shows plain text; flipped by each tap on the eye icon or
     * its layout.
     */
    boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login_layout);
        userManager = new NoticeDao(this);
        initViews();
        // Runs after initViews because it sets listeners on showPwdIcon and showPwdLayout, which
        // are only looked up there.
        bindListeners();
    }

    // 事件监听绑定
    private void bindListeners() {
        showPwdIcon.setOnClickListener(this);
        showPwdLayout.setOnClickListener(this);
        // The back control gets its own listener instead of going through onClick, and simply
        // finishes the activity.
        findViewById(R.id.ll_login_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UILogin.this.finish();
                    }
                });

    }

    // 初始化视图
    private void initViews() {
        showPwdIcon = (ImageView) findViewById(R.id.iv_show_pwd);
        showPwdLayout = (LinearLayout) findViewById(R.id.ll_show_pwd);
        phoneInput = (EditText) findViewById(R.id.login_name);
        // Only a non-empty saved name is written into the field, so on a first launch the field is
        // left untouched.
        if (!TextUtils.isEmpty(APLike.getUserName())) {
            phoneInput.setText(APLike.getUserName());
        }

        passwordInput = (EditText) findViewById(R.id.login_pw);
        // These three buttons are dispatched by onClick below through their view ids.
        findViewById(R.id.login_bt).setOnClickListener(this);
        findViewById(R.id.login_forget_tx).setOnClickListener(this);
        findViewById(R.id.login_regist).setOnClickListener(this);
    }

    // 输入验证
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each showing one short toast: empty
        // phone, phone format by CommonUtils.isValidPhone, then empty password. The password's
        // content is not checked, only that it is non-empty.
        boolean result = false;
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            CommonUtils.showToast(this, "用户名为空", Toast.LENGTH_SHORT);
        } else if (!CommonUtils.isValidPhone(phoneInput.getText().toString())) {
            CommonUtils.showToast(this, "手机号格式错误", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            CommonUtils.showToast(this, "密码为空", Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_pwd:
            // The icon and the layout around it share one branch, so a tap on either flips the
            // same state.
            case R.id.ll_show_pwd:
                // Visible means plain text, so this branch masks the field again with
                // PasswordTransformationMethod. Starting from false, the first tap takes the else
                // branch, shows the text through HideReturnsTransformationMethod and sets the flag
                // true.
                if (passwordVisible) {
                    showPwdIcon.setImageResource(R.drawable.new_show_pwd);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    showPwdIcon.setImageResource(R.drawable.hidden_pwd);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;

            case R.id.login_bt:
                // The event is logged before validation, so a tap with invalid input is counted
                // too.
                TCAgent.onEvent(this, eventId, "登录");
                if (validateInput()) {
                    login();
                }
                break;
            case R.id.login_regist:
                TCAgent.onEvent(this, eventId, "点击注册");
                // Unlike the forgot-password path, this activity is handed to SoftActivityCache
                // before UIRegist starts; it is not finished here.
                SoftActivityCache.getInstance().putPendingActivity(this);
                startActivity(new Intent(this, UIRegist.class));
                break;
            case R.id.login_forget_tx:
                TCAgent.onEvent(this, eventId, "点击忘记密码");
                startActivity(new Intent(this, UIForgetPwdOne.class));
                break;

            case R.id.h_left_tv:// 顶部返回按钮
                finish();
                break;
        }
    }

    // 用户登陆
    private void login() {
        // Network is checked first, so with no connection only the toast shows and neither the
        // dialog nor the thread starts.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (!loginInProgress) {
            // This dialog is closed by messageHandler on either reply code, or by onDestroy if the
            // screen goes away first.
            CommonUtils.showProgressDialog(this);
            new Thread() {
                public void run() {

                    try {
                        // Request body: mobile and password as typed, and the device id from
                        // APLike under mobileId.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mobile", phoneInput.getText().toString());
                        params.put("password", passwordInput.getText()
                                .toString());
                        params.put("mobileId", APLike.getDevUniqueID());
                        AppConfig.logError("AP.getDevUniqueID()++++++"
                                + APLike.getDevUniqueID());

                        AppConfig.logInfo("access url" + AppConfig.agentBaseUrl);
                        // Blocking POST to agentBaseUrl plus recommender/login; it runs on this
                        // worker thread because Android rejects network calls on the main thread.
                        String httpResponse = HttpUtils.postText(params, "",
                                AppConfig.agentBaseUrl + "recommender/login");

                        TextBundle result = JsonResponseParser
                                .parseLoginResult(httpResponse);

                        // The parsed result goes to the main thread as code 2001. Any exception
                        // from the request or the parser lands in the catch below and posts 2002
                        // with no payload.
                        CommonUtils.sendMessage(messageHandler, 2001, result);

                    } catch (Exception e) {
                        AppConfig.logError("LOGIN--ERR---" + e);
                        CommonUtils.sendMessage(messageHandler, 2002);
                    }
                }
            }.start();
        } else {
            CommonUtils.showToast(this, getString(R.string.is_sending),
                    Toast.LENGTH_SHORT);

        }
    }

    /**
     * Runs on the main thread; each message first closes the dialog and clears loginInProgress,
     * then branches on its code.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            CommonUtils.dismissProgressDialog();
            loginInProgress = false;
            switch (msg.what) {

                case 2001:
                    TextBundle result = (TextBundle) msg.obj;
                    // A null parse result falls through with nothing shown, the dialog already
                    // closed.
                    if (result != null) {
                        // "0" in result.responseCode means success; loginKey and userType are
                        // saved. On failure, result.showMsg holds the text that is shown.
                        if ("0".equals(result.responseCode)) {
                            APLike.setLoginStatus(UILogin.this, true);
                            APLike.setLoginKey(UILogin.this, result.loginKey);
                            APLike.setUserType(UILogin.this,
                                    result.userType);
                            Log.e("fk", "result.loginKey received");

                            // Must run before setUserName below, which overwrites the saved name
                            // this compares against. A different number resets the notice position
                            // that the home tab keeps for it to "0" and deletes the stored notices.
                            if (!TextUtils.isEmpty(phoneInput.getText()
                                    .toString())
                                    && !phoneInput.getText().toString()
                                    .equals(APLike.getUserName())) {
                                APLike.commonSaveData(UILogin.this,
                                        phoneInput.getText().toString(), "0");
                                userManager.deleteNoticesFrom("0");
                            }
                            APLike.setUserName(UILogin.this, phoneInput
                                    .getText().toString());
                            // UINavi is started, a broadcast with action rececice is sent, and
                            // then this activity finishes, so going back from the navigation
                            // screen does not return here.
                            Intent navIntent = new Intent(UILogin.this,
                                    UINavi.class);
                            UILogin.this.startActivity(navIntent);

                            UILogin.this.sendBroadcast(new Intent("rececice"));
                            UILogin.this.finish();

                        } else {
                            CommonUtils.showToast(UILogin.this, result.showMsg,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 2002:
                    // Only a generic toast is shown; the exception text is in the log written by
                    // the worker thread.
                    CommonUtils.showToast(UILogin.this, "登录异常",
                            Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissProgressDialog();
        // Closes the DAO opened in onCreate and drops replies already queued; with the handler
        // cleared, a request still running posts nothing later.
        userManager.close();
        messageHandler.removeMessages(2001);
        messageHandler.removeMessages(2002);
        messageHandler = null;

    }
}
