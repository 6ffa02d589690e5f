/*
 * Shows an explanatory web page in a WebView with JavaScript enabled and a JsInterationTwo object
 * exposed to the page as "control". It also fetches the user's recruiting share link on a
 * background thread and shows it in a share dialog. onCreate stores the activity in the static
 * instance field, sets up the WebView, loads the page and starts the share-link request. The
 * request posts its parsed result to messageHandler, which builds shareUrl. shareLink shows the
 * dialog only once that reply has arrived.
 */
package com.telterix.CheersApp.models.partner.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.telterix.CheersApp.models.partner.uitils.JsInterationTwo;
import com.telterix.CheersApp.models.recommendregister.result.RecommendResult;

import java.util.HashMap;
import java.util.Map;

public class WhyEnlighteningAty extends Activity {

    private WebView webView;
    private WebSettings webSettings;
    private LinearLayout backLayout;
    private ProgressBar progressBar;
    private String pageUrl = AppConfig.agentBaseUrl + "html/why_disciple.html";
    /**
     * Set in onCreate and never cleared in this class, so it points to the most recently created
     * instance.
     */
    public static WhyEnlighteningAty instance;
    /**
     * Static like in PartnerAty, so the base URL and number survive across instances, while the
     * combined shareUrl is per instance and stays null until a 16393 reply.
     */
    private static String shareUrlBase = "";
    private static String shareRecommenderNo = "";
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_why_enlightening_layout);
        instance = this;
        initWebView();
        loadPage();
        loadShareUrl();
    }

    private void initWebView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_why_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.enlightening_webview);
        progressBar = (ProgressBar) findViewById(R.id.iv_why_enlightening_progressbar);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.addJavascriptInterface(new JsInterationTwo(), "control");
        // The chrome client receives this activity's handler and progress bar; the handler's
        // default branch dismisses the progress dialog for any code other than the two share
        // codes.
        webView.setWebChromeClient(new MyWebChromeClient(this, messageHandler,
                progressBar));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * The guard only matters if pageUrl is changed; as initialised it always holds the base URL
     * plus the page path.
     */
    private void loadPage() {
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * 分享推荐链接
     */
    public void shareLink() {
        if (!TextUtils.isEmpty(shareUrl)) {
            new ShareDialog(
                    WhyEnlighteningAty.this,
                    "下载星汇通，推荐办POS,他的生意好，你的收益长,",
                    shareUrl,
                    "注册星汇通开始赚钱啦~").show();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history, and closes the activity only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ******************************获取分享URL************************************
    private void loadShareUrl() {
        // Same request as PartnerAty.loadShareUrl, with the same message codes: 16393 for a parsed
        // reply and 16400 for any exception.
        if (!CommonUtils.isNetworkAvailable(WhyEnlighteningAty.this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "qrcode/getUrl";
                        String json = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        RecommendResult result = JsonResponseParser
                                .parseRecommenderResult(json);
                        CommonUtils.sendMessage(messageHandler,
                                16393, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16400);
                    }
                }
            }.start();
        }
    }

    /**
     * Public so it can be handed to the chrome client; it handles the two share-link codes and
     * treats every other code as a signal to dismiss the progress dialog.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // 下面是recommender(代理分享)接口
                case 16393:
                    RecommendResult shareResult = (RecommendResult) message.obj;
                    // Response code "0" means success; the link becomes base URL plus
                    // "?recommenderNo=" plus the number, so base U and number 123 give
                    // "U?recommenderNo=123".
                    if ("0".equals(shareResult.responseCode)) {
                        shareUrlBase = shareResult.url;
                        shareRecommenderNo = shareResult.recommenderNo;
                        shareUrl = shareUrlBase + "?recommenderNo="
                                + shareRecommenderNo;
                    } else {
                        CommonUtils.showToast(WhyEnlighteningAty.this, shareResult.errmsg, Toast.LENGTH_SHORT);
                    }
                    break;
                // Unlike PartnerAty, a failed share-link request is reported to the user with a
                // toast.
                case 16400:
                    CommonUtils.showToast(WhyEnlighteningAty.this, "请求异常",
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    CommonUtils.dismissProgressDialog();
                    break;
            }
        }
    };
}
