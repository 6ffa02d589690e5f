/*
 * Keeps an HA host's WebView browsing in place and drives its loading mask. The mask is shown when
 * a page starts and hidden when it finishes, while about:blank closes the host instead. startedUrl
 * and finishedUrl record the latest URLs and steer onReceivedError, which either loads an error
 * page through CommonUtils, steps back in history, or finishes the host. The other overrides only
 * delegate to WebViewClient.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.discard.HA;

public class DiscardWebViewClient extends WebViewClient {
    /**
     * Seeded with "h" so the startsWith("h") test in onReceivedError passes before any page has
     * finished, just as it does for http and https URLs.
     */
    public String finishedUrl = "h";

    public String startedUrl = "h";

    private HA host;

    public DiscardWebViewClient(HA host) {
        super();
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is never shown; reaching it closes the host screen.
        if (!"about:blank".equals(url)) {
            host.showMask();
            startedUrl = url;
            super.onPageStarted(view, url, favicon);
        } else {
            host.finish();
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl keeps every link inside this WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.hideMask();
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
        // Loading is stopped and the view cleared before any fallback, so the failed page's
        // content does not stay on screen.
        view.stopLoading();
        view.clearView();

        String localStr = host.getString(R.string.http_load_cache);
        String netStr = host.getString(R.string.http_net_unavailable);

        // A first failure before any page finishes sees "h" and gets the error page. Only when the
        // last finished URL starts otherwise, e.g. "file:...", does history navigation apply.
        if (finishedUrl.startsWith("h")) {
            CommonUtils.loadErrorPage(host, view, errorCode);
        }
        // 历史相同页面只有一个页面,返回系统桌面
        else if (startedUrl.startsWith("h")) {
            // With history the view returns to the previous page; with none the host is finished.
            if (view.canGoBack()) {
                // Only connection failures show the toast before going back.
                if (errorCode == ERROR_CONNECT) {
                    CommonUtils.showToast(host, netStr + localStr, 1000);
                }
                view.goBack();
            } else {
                host.finish();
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
