/*
 * Hosts H5 pages in a WebView and registers an UpChat object under the bridge name "control".
 * onCreate and onNewIntent both record a returning UpChat-scheme link and then load the url extra
 * through pageUrl; a new intent that carries a url also replaces the title. The public methods are
 * entry points for bridge calls, which WebView runs off the main thread. Each of them therefore
 * posts its work with runOnUiThread, except downloadImage, which uses a background thread and only
 * toasts on the UI thread. The static instance points at the most recently created page and is
 * cleared in onDestroy only while it still refers to that page.
 */
package com.telterix.CheersApp.models.addcommercial.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.addcommercial.utils.UpChat;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 联盟H5页面容器（新增商户、商户查询、机具、积分等）
 * url 为 h5BaseUrl 下的页面名（追加 LOGINKEY）或完整地址（原样加载）；页面通过 UpChat 调用本页方法。
 * U聊APP 以 lefubao:// 链接返回时，该链接记为 UpChat.upChatReturnUrl。
 */
public class AddCommercialAty extends Activity implements View.OnClickListener {
    /** UpChat 的 JS 方法经此调用当前页面 */
    public static AddCommercialAty instance;

    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    /** 启动时传入的标题，可为空 */
    private String title;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addcommercial_layout);
        // Every new instance overwrites this, so bridge calls reach the most recently created
        // page.
        instance = this;
        titleView = (TextView) findViewById(R.id.h_header_title);
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        findViewById(R.id.h_left_close).setOnClickListener(this);
        findViewById(R.id.h_left_close).setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.wv_addcommercial_progressbar);
        webView = (WebView) findViewById(R.id.wv_addcommercial);

        // Kept in a field so that onReceivedTitle can tell whether the caller supplied a title.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown for any lower progress.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 未传标题时用页面标题
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView; returning true stops the default
                // handling.
                view.loadUrl(url);
                return true;
            }
        });
        // init runs before the first loadUrl below, so UpChat already has this activity when the
        // page makes its first call.
        UpChat.newInstance().init(this);
        // 与本应用其他H5页面（HowEnlighteningAty、WhyEnlighteningAty）相同的桥接名
        webView.addJavascriptInterface(UpChat.newInstance(), "control");

        // Recorded before any loading, so a launch that arrives through the UpChat link already
        // has the return URL set.
        saveUpChatReturnUrl(getIntent());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(pageUrl(url));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从U聊APP返回：保留当前页面，只记录返回链接；应用内再次打开则加载新页面
        saveUpChatReturnUrl(intent);
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // Replaced even when the new intent has no title. The header then shows nothing until
            // onReceivedTitle fills it from the page, because title is now empty.
            title = intent.getStringExtra("title");
            titleView.setText(title);
            webView.loadUrl(pageUrl(url));
        }
    }

    private void saveUpChatReturnUrl(Intent intent) {
        // Only intents whose data URI uses UpChat.SCHEME are recorded; other intents leave
        // upChatReturnUrl untouched.
        if (intent.getData() != null && UpChat.SCHEME.equals(intent.getScheme())) {
            UpChat.upChatReturnUrl = intent.getDataString();
        }
    }

    /**
     * 完整地址原样加载；页面名拼在 h5BaseUrl 后并带上 LOGINKEY
     */
    private String pageUrl(String url) {
        // Any string starting with "http", https included, counts as a full address.
        if (url.startsWith("http")) {
            return url;
        }
        // Example: "a.html" becomes h5BaseUrl + "a.html?LOGINKEY=" + key, while "a.html?id=3" gets
        // "&LOGINKEY=" + key appended. An empty login key still adds the parameter, with no value.
        return AppConfig.h5BaseUrl + url + (url.contains("?") ? "&" : "?") + "LOGINKEY=" + APLike.getLoginKey();
    }

    /**
     * 打开U聊APP，未安装则打开下载地址
     */
    public void jumpToUpChatApp(final String schemeUrl, final String appUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpChat.newInstance().jumpUpChatApp(schemeUrl, appUrl);
            }
        });
    }

    /**
     * 拨号
     */
    public void callPhone(final String phone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_DIAL only opens the dialer with the number filled in; the user must
                // confirm the call, and no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    public void closePage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 下载商户信息登记表图片，保存到协议目录并通知图库
     */
    public void downloadImage(final String imageUrl) {
        // Network I/O must not run on the main thread, so it runs on a plain Thread and reports
        // back through showToastOnUi.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A relative path is resolved against h5BaseUrl as in pageUrl, but without
                    // LOGINKEY.
                    String path = imageUrl.startsWith("http") ? imageUrl : AppConfig.h5BaseUrl + imageUrl;
                    String name = Uri.parse(path).getLastPathSegment();
                    // The name is the URL's last path segment; when there is none, it is the
                    // current time in milliseconds plus ".jpg". An existing file with the same
                    // name is overwritten.
                    File file = new File(AppConfig.agreementDir, TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".jpg" : name);
                    // The result of mkdirs is ignored; if the directory cannot be created, opening
                    // the output stream throws and the catch block reports failure.
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    // Any status other than 200 counts as failure, and nothing is written in that
                    // case.
                    if (conn.getResponseCode() != 200) {
                        showToastOnUi("图片下载失败");
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    // The media-scanner broadcast makes the saved image appear in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    showToastOnUi("图片已经保存到" + file.getAbsolutePath());
                } catch (Exception e) {
                    AppConfig.logError("downloadImage--ERR---" + e);
                    showToastOnUi("图片下载失败");
                }
            }
        }.start();
    }

    /**
     * 分享活动链接
     */
    public void showPromoDialog(final String shareUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareDialog(AddCommercialAty.this,
                        "下载星汇通，推荐办POS,他的生意好，你的收益长,",
                        shareUrl,
                        "注册星汇通开始赚钱啦~").show();
            }
        });
    }

    private void showToastOnUi(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddCommercialAty.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_left_tv:
                // 先在页面历史中后退，无历史再关闭
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.h_left_close:
                // Closes the page at once, whatever the WebView history holds.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the header back button: it steps through page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this check, a page destroyed after a newer one was created would clear the newer
        // page's reference.
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
    }
}
