/*
 * Hosts a WebView that loads an H5 merchant-query page built from AppConfig.h5BaseUrl, the "url"
 * extra and the login key, and lets that page upload an image picked from content or taken with
 * the camera. The WebChromeClient's file-chooser hooks store the page's callback in
 * singleFileCallback (the older openFileChooser overloads) or multiFileCallback
 * (onShowFileChooser), then launchFileChooser reserves a cache file in photoPath and starts a
 * system chooser. onActivityResult answers whichever callback is pending and clears it, falling
 * back to photoPath when the result carries no data. The back key and the header back text step
 * through the WebView history before finishing.
 */
package com.telterix.CheersApp.models.querycommercial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.addcommercial.utils.CacheUtils;

import java.io.File;

public class QueryCommercialAty extends Activity implements View.OnClickListener {
	private TextView titleView;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Pending callback from the single-argument openFileChooser path; it stays set until
	 * onActivityResult answers it.
	 */
	ValueCallback<Uri> singleFileCallback;
	/**
	 * Pending callback from onShowFileChooser; onActivityResult checks it before
	 * singleFileCallback, so if both are set the array callback is answered first.
	 */
	ValueCallback<Uri[]> multiFileCallback;
	/**
	 * Results that arrive with any other request code are ignored.
	 */
	final int fileChooserRequestCode = 0x01;
	String photoPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Also returns early once a callback has been answered and nulled, so a request is
		// answered at most once.
		if (requestCode != fileChooserRequestCode || (singleFileCallback == null && multiFileCallback == null)) {
			return;
		}

		// Non-null only for a RESULT_OK reply whose intent carries a data URI.
		Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

		// handleFileChooserResult repeats the request-code check and builds its own array from the
		// intent, so result is not used on this branch.
		if (multiFileCallback != null) {
			handleFileChooserResult(requestCode, resultCode, intent);
			return;
		} else if (singleFileCallback != null) {

			// A camera capture writes to EXTRA_OUTPUT and usually returns no data, so the path
			// reserved at launch is used instead; a cancelled chooser answers null.
			if (intent != null && result != null) {
				singleFileCallback.onReceiveValue(result);
			} else {
				Uri uri = resultCode == RESULT_OK ? Uri.parse(photoPath) : null;
				singleFileCallback.onReceiveValue(uri);
			}
			// Clearing the field makes later results return at the first check.
			singleFileCallback = null;
		}

	}

	/**
	 * Answers with a one-element array, or with null when the result code is not RESULT_OK, and
	 * then clears the callback.
	 */
	private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != fileChooserRequestCode || multiFileCallback == null) {
			return;
		}
		Uri[] results = null;

		// Check that the response is a good one
		if (resultCode == RESULT_OK) {
			if (intent == null) {
				results = new Uri[] { Uri.parse(photoPath) };
			} else {
				String dataString = intent.getDataString();
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				} else {
					// An intent without a data string is also taken as a camera capture written to
					// photoPath.
					results = new Uri[] { Uri.parse(photoPath) };
				}
			}
		}
		multiFileCallback.onReceiveValue(results);
		multiFileCallback = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_querycommercial_layout);
		titleView = (TextView) findViewById(R.id.h_header_title);
		titleView.setText("商户查询");
		findViewById(R.id.h_left_close).setOnClickListener(this);
		findViewById(R.id.h_left_close).setVisibility(View.VISIBLE);
		findViewById(R.id.h_left_tv).setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.wv_querycommercail_progressbar);
		webView = (WebView) findViewById(R.id.wv_querycommercail);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar is shown again if it was hidden, so a new navigation after a
				// finished load brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				// Window progress runs from 0 to 10000, so the 0–100 value is scaled, e.g. 45
				// becomes 4500.
				QueryCommercialAty.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			// File chooser callbacks used by older WebView implementations
			public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {

				openFileChooser(uploadMessage);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				singleFileCallback = uploadMsg;
				launchFileChooser();
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true commits this code to calling filePathCallback later;
				// fileChooserParams is ignored, so the page gets the same image chooser whatever
				// it accepts.
				multiFileCallback = filePathCallback;
				launchFileChooser();
				return true;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// LOAD_DEFAULT follows the HTTP cache headers; the app cache is capped at 1024 * 1024
		// bytes (1 MiB).
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads in this same WebView instead of going to another app; returning
				// true marks the navigation as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Without extras no page is loaded. With a "url" extra of "a/b", the WebView loads
		// h5BaseUrl + "a/b?LOGINKEY=" + the login key.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String url = getIntent().getExtras().getString("url");
			webView.loadUrl(AppConfig.h5BaseUrl + url + "?LOGINKEY=" + APLike.getLoginKey());
		}
	}

	/**
	 * Convenience method to launch a file chooser for image selection.
	 */
	private void launchFileChooser() {
		// Image-only content picker; it becomes the chooser's main target via EXTRA_INTENT, and
		// the camera goes in as an initial entry.
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.setType("image/*");

		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp gives each launch a new file name; the path is recorded before
		// the camera starts because the capture result usually carries no URI.
		File path = new File(CacheUtils.getCacheDir().getPath()+"/ocr_temp_"+System.currentTimeMillis()+".jpg");
		photoPath = "file://" + path.getAbsolutePath();
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));

		Intent chooserIntent = createChooserIntent(captureIntent);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

		startActivityForResult(chooserIntent, fileChooserRequestCode);

	}

	/**
	 * Lists the given intents as extra chooser entries; the caller must still add EXTRA_INTENT as
	 * the main target.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "操作选择");
		return chooser;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h_left_tv:
			// The back text steps back through page history first; the close button finishes at
			// once.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.h_left_close:
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same history-first rule as the header back text.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the WebView's resources once the activity is destroyed.
		webView.destroy();

	}

}
