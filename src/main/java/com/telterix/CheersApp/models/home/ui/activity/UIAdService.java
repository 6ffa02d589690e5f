/*
 * Shows an ad page in a WebView. onCreate reads the target address from the "webcm" intent extra
 * and loads it. Each page title the WebView reports is copied into the header, and tapping the
 * header's left text closes the screen.
 */
package com.telterix.CheersApp.models.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telterix.CheersApp.R;

/**
 * 广告详情界面
 */
public class UIAdService extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private TextView leftView, titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adservice_webview);
		
		mWebView = (WebView)findViewById(R.id.web_view);
		leftView = (TextView) findViewById(R.id.h_left_tv);
		titleView = (TextView) findViewById(R.id.h_header_title);
		
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(this);
		
		// The caller must put the address under the "webcm" key. No default is applied here.
		String url = getIntent().getStringExtra("webcm");
		
		mWebView.loadUrl(url);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		
		// Each title the loaded page reports replaces the header text, so the header follows
		// navigation inside the WebView, not just the first page.
		final WebChromeClient wcClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				titleView.setText(title);
			}
		};
		mWebView.setWebChromeClient(wcClient);
		
		/**
		 * 用webview显示html需要调用WebView的setWebViewClient方法
		 */
		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 不拦截跳转，链接仍在当前WebView中加载
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

		});
	}

	/**
	 * leftView is the only view this activity registers as a click listener, so every click here
	 * finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}
