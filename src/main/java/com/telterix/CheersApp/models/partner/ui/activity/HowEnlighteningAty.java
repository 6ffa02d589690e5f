/*
 * Shows a guide page in a WebView and fetches the user's share link in the background for share().
 * onCreate stores the activity in the static instance field, sets up the WebView with JavaScript
 * and a JsInteration bridge named control, loads pageUrl and then starts requestShareUrl. The
 * request thread posts its parsed RecommendResult, or a failure, to handler, which builds shareUrl
 * from the returned url and recommenderNo. share opens a ShareDialog only after shareUrl has been
 * set, and onKeyDown lets the back key step back through WebView history first.
 */
package com.telterix.CheersApp.models.partner.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.webUtils.MyWebChromeClient;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.partner.uitils.JsInteration;
import com.telterix.CheersApp.models.recommendregister.result.RecommendResult;

import java.util.HashMap;
import java.util.Map;

public class HowEnlighteningAty extends Activity {

    /**
     * Holds the most recently created instance; it is set in onCreate.
     */
    public static HowEnlighteningAty instance;
    private String pageUrl = AppConfig.agentBaseUrl + "html/how_disciple.html";
    private WebView webView;
    private WebSettings webSettings;
    private LinearLayout backLayout;
    private ProgressBar progressBar;
    private Bundle extras;
    private String shareUrl;
    /**
     * These two are static, so the last fetched base URL and recommender number are shared by all
     * instances and outlive this activity.
     */
    private static String baseUrl = "";
    private static String recommenderNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_how_enlightening_layout);
        instance = this;

        initWebView();
        loadPage();
        // The share request runs alongside the page load; until it succeeds, shareUrl stays null
        // and share does nothing.
        requestShareUrl();

    }

    private void initWebView() {
        extras = getIntent().getExtras();
        backLayout = (LinearLayout) findViewById(R.id.ll_how_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.enlightening_how_webview);
        progressBar = (ProgressBar) findViewById(R.id.how_enlightening_progressbar);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Exposes a JsInteration object to the page's JavaScript under the name control.
        webView.addJavascriptInterface(new JsInteration(), "control");
        webView.setWebChromeClient(new MyWebChromeClient(this, handler, progressBar));

    }

    /**
     * 处理分享链接请求的结果
     */

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16393:
                    RecommendResult result = (RecommendResult) msg.obj;
                    // A responseCode of "0" is success: url U and recommenderNo N give shareUrl
                    // U?recommenderNo=N.
                    if ("0".equals(result.responseCode)) {
                        baseUrl = result.url;
                        recommenderNo = result.recommenderNo;
                        shareUrl = baseUrl + "?recommenderNo=" + recommenderNo;
                    } else {
                        CommonUtils.showToast(HowEnlighteningAty.this, result.errmsg, Toast.LENGTH_SHORT);
                    }
                    break;
                case 16400:
                    CommonUtils.showToast(HowEnlighteningAty.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                // Any message code other than the two request results only dismisses the progress
                // dialog.
                default:
                    CommonUtils.dismissProgressDialog();
                    break;
            }
        }
    };

    private void loadPage() {
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * 点击回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; only when there is none
        // does the activity handle the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取分享链接
     */
    private void requestShareUrl() {
        // Without a network no request is made, so shareUrl stays unset.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("loginKey", APLike.getLoginKey());
                        String rev = HttpUtils
                                .postText(params, APLike.getLoginKey(), AppConfig.agentBaseUrl + "qrcode/getUrl");
                        RecommendResult shareResult = JsonResponseParser.parseRecommenderResult(rev);

                        CommonUtils.sendMessage(handler,
                                16393, shareResult);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(handler,
                                16400);
                    }
                }
            }.start();
        }
    }

    public void share() {
        Log.e("fk", "shareUrl==" + shareUrl);
        // Does nothing while shareUrl is empty, that is, before the request has succeeded.
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareDialog dialog = new ShareDialog(HowEnlighteningAty.this,
                    "下载星云付，推荐办POS,他的生意好，你的收益长,", shareUrl, "注册星云付开始赚钱啦~");
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending results are removed before the field is cleared, so queued messages are not
        // delivered to a destroyed activity.
        handler.removeMessages(16393);
        handler.removeMessages(16400);
        handler = null;
    }
}
