/*
 * Shows a WebView page whose path comes from the intent extra "url", appended to
 * AppConfig.agentBaseUrl, with the header title from the extra "title". The login key is sent as a
 * LOGINKEY cookie for the notice endpoint and as a LOGINKEY request header on the first load.
 * BrowserCallbacks keeps every link inside this WebView and adds the header only when the target
 * matches the base URL's scheme, host and port. Downloads are handed to an external viewer. The
 * back key and the header's left view close the screen directly, and volume keys are consumed.
 */
package com.telterix.CheersApp.models.discard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页展示-废弃
 */
public class UIWebviewShow extends Activity implements View.OnClickListener
{
	private WebView webView;
	private String title = "";
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wv_main);
		// createInstance must run before CookieSyncManager.getInstance() is used for sync below.
		CookieSyncManager.createInstance(UIWebviewShow.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String loginCookie = "LOGINKEY=" + APLike.getLoginKey();
		// The cookie is set for the notice URL under the base address only.
		cookieManager.setCookie(AppConfig.agentBaseUrl + "notice/getbulletininfo", loginCookie);
		CookieSyncManager.getInstance().sync();
		webView = (WebView) findViewById(R.id.wv_01);
		findViewById(R.id.h_left_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.h_left_tv).setOnClickListener(this);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setDownloadListener(new BrowserCallbacks());
		webView.setWebViewClient(new BrowserCallbacks());
		// The header goes only with this first request; later same-origin navigations add it again
		// in shouldOverrideUrlLoading.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("LOGINKEY", APLike.getLoginKey());
		((TextView) findViewById(R.id.h_header_title)).setText(title);
		webView.loadUrl(AppConfig.agentBaseUrl + url, extraHeaders);
	}

	private class BrowserCallbacks extends WebViewClient implements DownloadListener
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true after loading the URL here keeps every link in this WebView instead
			// of an external browser.
			if (isAgentUrl(url))
			{
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("LOGINKEY", APLike.getLoginKey());
				view.loadUrl(url, extraHeaders);
			}
			else
			{
				view.loadUrl(url);
			}
			return true;
		}

		private boolean isAgentUrl(String url)
		{
			if (url == null)
			{
				return false;
			}
			Uri target = Uri.parse(url);
			Uri base = Uri.parse(AppConfig.agentBaseUrl);
			// Scheme and host are compared without case, but ports must be equal as Uri reports
			// them. A base with no explicit port gives -1, so a target that spells out :443 is
			// treated as foreign and loses the header.
			return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
					&& base.getPort() == target.getPort();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			CommonUtils.showToast(UIWebviewShow.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength)
		{
			// The download is not fetched here; any app that handles ACTION_VIEW for the URL is
			// started instead.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.h_left_tv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returns;
		switch (keyCode)
		{
		// Returning true consumes volume key presses, so they have no effect on this screen.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			returns = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Closes at once without stepping back through web history.
			finish();
			returns = true;
			break;
		default:
			returns = super.onKeyDown(keyCode, event);
			break;
		}
		return returns;
	}
}
