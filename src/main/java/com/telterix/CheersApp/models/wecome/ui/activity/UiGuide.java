/*
 * Shows a local guide page in a WebView and blocks the Back key, so the page must be closed from
 * inside it. A WebJSInterface is bound to the handler, and the handler treats message 771 as the
 * page's close tap and then calls saveGuideRecord. That method checks the network, shows a
 * progress dialog, and on a background thread asks the agent server to record the guide as shown
 * for the current login key. The thread reports success as 0 or failure as 1 back to the same
 * handler, which dismisses the dialogs.
 */
package com.telterix.CheersApp.models.wecome.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.webUtils.WebJSInterface;

public class UiGuide extends Activity {
    String jsResult = "";//返回状态
    private boolean isRequesting = false;// 是否正在与后台交互

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_webview);

        WebView wb_guide = (WebView) findViewById(R.id.wb_guide);
        initWebView(wb_guide);
    }

    /**
     * Runs on the main thread, and every message clears isRequesting and dismisses both dialogs
     * before its case is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isRequesting = false;
            CommonUtils.dismissProgressDialog();
            CommonUtils.dismissAddDialog();
            switch (msg.what) {

                case 0:
                    AppConfig.logInfo("曝光引导页成功");
                    break;
                case 1:
                    AppConfig.logError("曝光引导页失败");
                    break;
                case 771://点击关闭
                    // msg.obj is cast to String, so the sender must put a string there.
                    jsResult = (String) msg.obj;
                   AppConfig.logInfo("str--点击了 关闭导航页" + jsResult);
                    saveGuideRecord();

                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 初始化WebView
     */
    private void initWebView(WebView webview) {
        WebJSInterface jsinterface = new WebJSInterface(this, handler);
        jsinterface.attachWebView(webview);
        // Loads through the file scheme, so assetPrefix must be a local path.
        webview.loadUrl("file://" + AppConfig.assetPrefix);
    }

    public void saveGuideRecord() {
        // 先判断当前程序是否联网
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
            return;
        }
        // 判断当前是否正在与后台交互
        if (!isRequesting) {
            CommonUtils.showProgressDialog(this);
            new Thread() {
                public void run() {
                    try {
                        AppConfig.logError("AP.getDevUniqueID()++++++" + APLike.getDevUniqueID());
                        String result = HttpUtils
                                .fetchText(
                                        "",
                                        AppConfig.agentBaseUrl + "recmdrGuideRecord/saveGuideRecodr?loginKey=" + APLike.getLoginKey()+"&isShowed=Y");


                        AppConfig.logInfo("引导页曝光后的返回-----" + result);

                        // Posting back to the handler lets the dialogs be dismissed on the main
                        // thread.
                        CommonUtils.sendMessage(handler, 0);

                    } catch (Exception e) {
                        AppConfig.logError("曝光引导页---" + e);
                        CommonUtils.sendMessage(handler, 1);
                    }

                    ;
                }
            }.start();

        } else {
            AppConfig.logInfo("导航页-----回调通知后台失败");

        }

    }


    /**
     * 屏蔽返回键
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean reVal = false;

        // Only the first Back press is consumed; repeats from holding the key, and all other keys,
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			AppConfig.logInfo("必须看完。。。。。。");

            reVal = true;
        } else {
            reVal = super.onKeyDown(keyCode, event);
        }

        return reVal;
    }
}
