/*
 * Changes the signed-in user's password. The form takes the old password, a new one and its
 * confirmation. After validateInput passes, a worker thread posts them with the stored login key
 * and parses the reply. The result returns to messageHandler as code 36865, or 36866 when anything
 * throws. On success the login key from the reply replaces the stored one and the screen closes.
 * One eye toggle switches all three fields between masked and plain text.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.TextBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 重设密码
 */
public class UIResetPwd extends Activity implements View.OnClickListener {
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Cleared by messageHandler for either reply code.
     */
    private boolean requestInProgress = false;
    private ImageView showPwdIcon;
    private LinearLayout showPwdLayout;
    /**
     * Tracks whether the three password fields show plain text; one toggle drives them all.
     */
    boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd);
        initViews();
        // Runs after initViews because it sets listeners on the eye views that initViews looks up.
        bindListeners();
    }

    // 绑定事件监听器
    private void bindListeners() {
        showPwdIcon.setOnClickListener(this);
        showPwdLayout.setOnClickListener(this);

    }

    // 初始化视图
    private void initViews() {
        showPwdIcon = (ImageView) findViewById(R.id.iv_show_pwd);
        showPwdLayout = (LinearLayout) findViewById(R.id.ll_show_pwd);
        TextView title = (TextView) findViewById(R.id.h_header_title);
        // The header title is set here at runtime, and h_left_tv, the header's back control, is
        // dispatched by onClick.
        title.setText(getString(R.string.reset_pwd_title));
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        oldPasswordInput = (EditText) findViewById(R.id.reset_pw_old);
        newPasswordInput = (EditText) findViewById(R.id.reset_pw_new);
        confirmPasswordInput = (EditText) findViewById(R.id.reset_pw_ok_pw);
        findViewById(R.id.reset_pw_btn).setOnClickListener(this);
    }

    // 输入验证
    private boolean validateInput() {
        // Rules run in order and stop at the first failure: old empty, new empty, new pattern, old
        // equal to new, confirmation empty, confirmation mismatch. With old and new both abc123,
        // the pattern passes and the equality rule rejects it. With new abc12, the pattern rejects
        // it before equality is checked.
        boolean result = false;
        if (TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, getString(R.string.reset_pw_l1),
                    Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, getString(R.string.reset_pw_l2),
                    Toast.LENGTH_SHORT);
        } else if (!Pattern.compile("^[0-9A-Za-z]{6,15}$")
                .matcher(newPasswordInput.getText().toString()).find()) {
            CommonUtils.showToast(this, "密码格式错误", Toast.LENGTH_LONG);
        } else if (oldPasswordInput.getText().toString()
                .equals(newPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, "新旧密码不能一致", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, "请确认新密码", Toast.LENGTH_LONG);
        } else if (!newPasswordInput.getText().toString()
                .equals(confirmPasswordInput.getText().toString())) {
            CommonUtils.showToast(this, getString(R.string.reset_pw_l3),
                    Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    // 更改密码
    private void changePassword() {
        // With no connection only the toast shows; the flag stays false and nothing is sent.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (!requestInProgress) {
            // Set before the thread starts, so a second tap while this request runs gets the
            // is_sending toast instead of starting another one.
            requestInProgress = true;
            CommonUtils.showProgressDialog(this);
            new Thread() {
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        // The stored login key is sent under both accessToken and loginKey, and is
                        // also passed to postText alongside the URL; password carries the old
                        // password.
                        params.put("accessToken", APLike.getLoginKey());
                        params.put("password", oldPasswordInput.getText().toString());
                        params.put("loginKey", APLike.getLoginKey());
                        params.put("newPassword", newPasswordInput.getText().toString());
                        String httpResponse = HttpUtils.postText(params, APLike.getLoginKey(),
                                AppConfig.agentBaseUrl + "recommender/changePassword");
                        // Parsed with the login parser, so the reply carries the responseCode,
                        // loginKey and showMsg that the handler reads.
                        TextBundle result = JsonResponseParser.parseLoginResult(httpResponse);
                        // Posted as 36865; any exception from the request or parser posts 36866
                        // with no payload.
                        CommonUtils.sendMessage(messageHandler, 36865, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler, 36866);
                    }
                }
            }.start();
        } else {
            CommonUtils.showToast(this, getString(R.string.is_sending), Toast.LENGTH_SHORT);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_pwd:
            case R.id.ll_show_pwd:
                // All three fields switch together. When visible they are masked again with
                // PasswordTransformationMethod; otherwise they are shown with
                // HideReturnsTransformationMethod.
                if (passwordVisible) {
                    showPwdIcon.setImageResource(R.drawable.new_show_pwd);
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    showPwdIcon.setImageResource(R.drawable.hidden_pwd);
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;
            // 点击顶部返回按钮
            case R.id.h_left_tv:
                finish();
                break;
            case R.id.reset_pw_btn:
                if (validateInput()) {
                    changePassword();
                }
                break;
        }
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Each reply first closes the dialog and clears requestInProgress, then branches on
            // its code.
            CommonUtils.dismissProgressDialog();
            requestInProgress = false;
            switch (msg.what) {
                case 36865:
                    TextBundle result = (TextBundle) msg.obj;
                    // "0" in result.responseCode means success; otherwise result.showMsg holds the
                    // text to show.
                    if ("0".equals(result.responseCode)) {
                        CommonUtils.showToast(UIResetPwd.this, "修改成功", Toast.LENGTH_SHORT);
                        // On success, result.loginKey replaces the stored login key.
                        APLike.setLoginKey(UIResetPwd.this, result.loginKey);
                        // The screen finishes only on success, so after a failure the form stays
                        // filled for another try.
                        finish();
                    } else {
                        CommonUtils.showToast(UIResetPwd.this, result.showMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                case 36866:
                    // A generic toast is shown; this failure code carries no payload.
                    CommonUtils.showToast(UIResetPwd.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissProgressDialog();
        // Queued replies are removed before the handler reference is cleared, so none is handled
        // after the activity is destroyed.
        messageHandler.removeMessages(36865);
        messageHandler.removeMessages(36866);
        messageHandler = null;
    }
}
