/*
 * Shows an upgrade prompt in forced or optional mode and reports the user's choice to the
 * launching activity as a result code. The mode comes from the boolean "isForce" extra. initViews
 * reads it and labels the second button as exit or later, and onCreate then uses it to pick the
 * prompt text. Pressing back exits the whole app through AppManager.
 */
package com.telterix.CheersApp.bases.upgrade.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppManager;

/**
 * 显示升级提示UI，提示用户更新或不更新（同意或不同意升级）
 */
public class AU extends Activity implements View.OnClickListener {
    private boolean forceUpdate = false;               //是否强制升级，true为强制升级，false为可选升级

    private TextView updateTips;               //升级提示
    private Button nextOrExitBtn;              //强制升级时是退出，可选升级时是下次再说
    private Button updateBtn;                  //立即更新按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置Activity无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is set only after the no-title feature is requested, because Android
        // requires window features to be requested before content is added.
        setContentView(R.layout.a_u);
        //将此Activity添加到AppManager的Activity栈管理中
        AppManager.getInstance().pushActivity(this);
        // initViews must run before the mode check below, because it is what sets forceUpdate. It
        // expects the intent to carry extras, since getExtras() returns null when there are none.
        initViews();

        //显示更新提示
        if (forceUpdate) {
            showForceText();
        } else {
            showOptionalText();
        }
    }

    //初始化界面
    private void initViews() {
        //获取升级类型
        forceUpdate = getIntent().getExtras().getBoolean("isForce");

        updateTips = (TextView)findViewById(R.id.updateTips);
        nextOrExitBtn = (Button)findViewById(R.id.nextOrExit_btn);
        updateBtn = (Button)findViewById(R.id.update_btn);

        nextOrExitBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);

        //设置按钮的显示
        if (forceUpdate) {
            nextOrExitBtn.setText(R.string.app_update_btn_exit);
        } else {
            nextOrExitBtn.setText(R.string.app_update_btn_next);
        }

    }

    //显示强制升级提示
    private void showForceText() {
        updateTips.setText(R.string.app_update_force);
    }

    //显示可选升级提示
    private void showOptionalText() {
        updateTips.setText(R.string.app_update_optional);
        // Only optional mode sets black text; forced mode keeps the color defined in the layout.
        updateTips.setTextColor(Color.BLACK);
    }


    /* 按返回键或Home键时退出应用 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home ends the whole app, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AppManager.getInstance().exitApp(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    //处理按钮事件，返回用户的选择并关闭页面
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn: //立即更新
                // 201481 means update now and 201482 means later or exit; both results carry no
                // data, and either button closes this screen.
                this.setResult(201481, null);
                this.finish();
                break;
            case R.id.nextOrExit_btn:
                this.setResult(201482, null);
                this.finish();
                break;
            default:
                break;
        }
    }
}
