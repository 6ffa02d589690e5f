/*
 * Routes a WVA screen's WebView navigation. tel: links go to the dialer, URLs containing
 * "target=_blank" open through an ACTION_VIEW intent, and every other link loads in place.
 * Reaching about:blank exits the whole app through AppManager. startedUrl and finishedUrl record
 * the latest URLs, seeded with "h", and steer onReceivedError between an error page, a step back
 * in history and finishing the activity. onPageFinished hides the loading indicator only while
 * WVA.requestCount is non-zero; the remaining overrides only delegate to WebViewClient.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppManager;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.WVA;

/**
 * Custom client inherited from webview client
 * 
 */
public class WvaWebViewClient extends WebViewClient {
    /** Host webactivity */
    private WVA wva;

    /** Last finished url */
    public String finishedUrl = "h";

    /** Last executing url */
    public String startedUrl = "h";

    /** Attaching activity */
    private Context context;

    /**
     * Initialized method for client
     * 
     * @param c context
     * @param wva website activity
     */
    public WvaWebViewClient(Context c, WVA wva) {
        this.context = c;
        this.wva = wva;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is never displayed; it ends the app via AppManager rather than just this
        // activity.
        if (!"about:blank".equals(url)) {
            startedUrl = url;
            super.onPageStarted(view, url, favicon);
        } else {
            AppManager.getInstance().exitApp(wva);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            wva.startActivity(intent);
        } else if (url.contains("target=_blank")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            wva.startActivity(intent);
        } else {
            view.loadUrl(url);
        }
        // The method returns true in every branch, so the WebView never loads these URLs itself
        // beyond the explicit loadUrl.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // With requestCount at zero the loading indicator is left as it is.
        if (0 != WVA.requestCount) {
            wva.hideLoading();
        }
        finishedUrl = url;
        super.onPageFinished(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.stopLoading();
        view.clearView();

        String localStr = wva.getResources().getString(R.string.http_load_cache);
        String netStr = wva.getResources().getString(R.string.http_net_unavailable);

        // Before any page finishes, finishedUrl is still "h", so the first failure loads the error
        // page. History handling applies only after a finished URL that does not start with "h".
        if (finishedUrl.startsWith("h")) {
            CommonUtils.loadErrorPage(wva, view, errorCode);
        }
        // 历史相同页面只有一个页面,返回系统桌面
        else if (startedUrl.startsWith("h")) {
            if (view.canGoBack()) {
                // Only connection failures show the toast before going back.
                if (errorCode == ERROR_CONNECT) {
                    CommonUtils.showToast(wva, netStr + localStr, 1000);
                }
                view.goBack();
            } else {
                // Without history only this activity is finished, unlike the app-wide exit on
                // about:blank.
                wva.finish();
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
            String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // the default handling cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

}
