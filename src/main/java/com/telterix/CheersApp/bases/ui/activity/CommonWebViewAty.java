/*
 * Shows a web page in a WebView with a title taken from the intent, stepping back through page
 * history on back before closing. The page path comes from the url extra and is loaded under
 * AppConfig.agentBaseUrl; with no path the screen closes at once. When a page finishes loading,
 * the progress bar is hidden and the app version is passed to the page through a JavaScript call.
 */
package com.telterix.CheersApp.bases.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;

public class CommonWebViewAty extends Activity implements View.OnClickListener{

    private ProgressBar progressBar;
    private WebView webView;
    private Context context;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_webview_layout);
        context = this;
        // The title bar is set up before the url is checked, so it is filled in even when the
        // screen closes straight away.
        url = getIntent().getStringExtra("url");
        initTitleBar(getIntent().getStringExtra("title"), getIntent().getBooleanExtra("is_share", false));
        // If finish() runs here, webView stays null, which onDestroy allows for.
        if (TextUtils.isEmpty(url)) finish();
        else {
            progressBar = (ProgressBar) findViewById(R.id.wv_main_progressbar);
            webView =(WebView) findViewById(R.id.common_webview);
            webView.setWebViewClient(new PageWebViewClient());
            webView.setVerticalScrollbarOverlay(true);//滚动条覆盖在网页上面
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);//支持js
            // The extra is a path appended to the base address, so a url of page.html loads
            // agentBaseUrl followed by page.html.
            webView.loadUrl(AppConfig.agentBaseUrl+url);
        }
    }
    public void initTitleBar(String  title, Boolean isShare) {
        TextView titleText = ((TextView) (findViewById(R.id.txt_title_content)));
        ImageView socialImg = ((ImageView) (findViewById(R.id.img_social_share)));
        // An empty or null title falls back to the app name.
        if (TextUtils.isEmpty(title)) titleText.setText(getString(R.string.app_name));
        else {
            titleText.setText(title);
        }
        // The share icon is only ever made visible here; when isShare is false its layout
        // visibility stays as it is.
        if (isShare) socialImg.setVisibility(View.VISIBLE);
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        socialImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_left_tv:
                // The title bar's left button walks back through page history first and closes the
                // screen only when none is left; onBackPressed does the same for the system back
                // key.
                if(webView.canGoBack()){webView.goBack();}else{finish();}
                break;

        }
    }

    public void  onBackPressed (){
        if(webView.canGoBack()){webView.goBack();}else{super.onBackPressed();}
    }

    final class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;//在这个WebView里面跳转继续
        }
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler,SslError error) {
            // Reject pages whose certificate cannot be verified
            handler.cancel();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Calls a function named version defined by the page, passing the app version code;
            // this relies on JavaScript being enabled in onCreate.
            webView.loadUrl("javascript:version('" + APLike.getversonCode()+"')");
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) webView.destroy();
    }

}
