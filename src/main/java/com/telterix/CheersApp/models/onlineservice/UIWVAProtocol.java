/*
 * Activity that loads a page into a WebView. The page URL and the header title come from the
 * intent extras "url" and "title". JavaScript, the app cache and DOM storage are switched on
 * before the page loads. The header back button steps back through the WebView's history and
 * finishes the activity once there is nothing to go back to; the close button finishes it at once.
 * The chrome client shows a native, non-cancelable dialog for any JS alert, confirm or prompt
 * whose text equals the fixed close-window question. Other alerts and confirms are cancelled
 * without showing anything, and other prompts fall through to default handling.
 */
package com.telterix.CheersApp.models.onlineservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telterix.CheersApp.R;

public class UIWVAProtocol extends Activity implements View.OnClickListener {

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_wv);
		// Must run after setContentView, because every view it looks up lives in that layout.
		initViews();
	}
	
	private void initViews(){
		TextView topHeaderTitle = (TextView) findViewById(R.id.h_header_title);
		findViewById(R.id.h_left_tv).setOnClickListener(this);
		findViewById(R.id.h_left_close).setOnClickListener(this);
		// The close button is made visible here, so the header offers both back and close.
		findViewById(R.id.h_left_close).setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		ws.setAppCacheEnabled(true);
		
		// Both clients are set before loadUrl, so the first page load already goes through their
		// callbacks.
		webView.setWebViewClient(new ProWebViewClient());
		webView.setWebChromeClient(new ProWebChromeClient());
		ws.setDomStorageEnabled(true);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		topHeaderTitle.setText(title);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.h_left_tv:
			if(webView!=null){
				// Back moves through the page history first, and the activity ends only when there
				// is no earlier page.
				if(webView.canGoBack()){
					webView.goBack();
					
				}else{
					finish();
				}
			}
			break;
		case R.id.h_left_close:
			finish();
			break;
		}
	}
	
	protected class ProWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Logs with an empty tag and returns the default result, so the WebView itself loads
			// the URL.
			Log.i("", url.toString());
            return super.shouldOverrideUrlLoading(view, url);
        }

		@Override
		public void onLoadResource(WebView view, String url) {
            Log.i("", url.toString());
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("", url.toString());
            super.onPageStarted(view, url, favicon);
        }
	}
	
	protected class ProWebChromeClient extends WebChromeClient {
		@Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			// TextUtils.equals accepts a null message, which then just fails the match.
			if (TextUtils.equals(message, "是否关闭窗口?")) {
				AlertDialog.Builder b = new AlertDialog.Builder(UIWVAProtocol.this);
				b.setTitle("提示您：");
				b.setMessage(message);
				b.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						finish();
					}
				});
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				// Non-cancelable, so the dialog can only close through one of its two buttons, and
				// each button settles the JsResult.
				b.setCancelable(false);
				b.create();
				b.show();
				// Returning true tells the WebView that the app now owns this prompt and will
				// settle its result.
				return true;
			}
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

		@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (TextUtils.equals(message, "是否关闭窗口?")) {
				AlertDialog.Builder b = new AlertDialog.Builder(UIWVAProtocol.this);
                b.setTitle("提示您：");
				b.setMessage(message);
				b.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						finish();
					}
				});
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
			} else {
				// Any other alert is cancelled with no dialog at all. Returning true below stops
				// the WebView from showing its own dialog.
				result.cancel();
			}
			return true;
        }

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if (TextUtils.equals(message, "是否关闭窗口?")) {
				AlertDialog.Builder b = new AlertDialog.Builder(UIWVAProtocol.this);
				b.setTitle("提示您：");
				b.setMessage(message);
				b.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						finish();
					}
				});
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
			} else {
				// Other confirms are settled as cancelled, so the page receives false and is not
				// left waiting.
				result.cancel();
			}
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(null, "", "", null);
		}
	}
}
