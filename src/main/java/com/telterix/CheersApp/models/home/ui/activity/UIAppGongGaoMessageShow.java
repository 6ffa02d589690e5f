/*
 * Pages through announcements one at a time in a screen that cannot be dismissed by touching
 * outside or pressing back. The intent supplies the message ids under "huancun", and index tracks
 * the one on screen. Each shown id is marked read in NoticeDao, lowers the APLike count without
 * going below zero, is loaded from the agent server's "message/toDetail" page, and is collected in
 * readIds. The next button advances until the last id, then turns into a close button; pressing it
 * again writes readIds to SharedPreferences and finishes.
 */
package com.telterix.CheersApp.models.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.bases.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公告弹窗
 */
public class UIAppGongGaoMessageShow extends Activity implements View.OnClickListener {

	private WebView webView;
	private TextView nextButton;
	/**
	 * Position in cachedIds of the notice on screen. It starts at the first entry and only grows,
	 * one step per next press.
	 */
	private int index = 0;

	/**
	 * Ids shown in this session, without duplicates. They are written to preferences only when the
	 * user closes from the last page.
	 */
	private List<String> readIds = new ArrayList<String>();
	private List<String> cachedIds;

	private NoticeDao readRecorder;

	/**
	 * Set when a next press finds no further id. From then on, the next press saves and closes
	 * instead of advancing.
	 */
	private boolean isLastPage = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置禁止取消弹窗
		setFinishOnTouchOutside(false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonggao_lay);

		readRecorder = new NoticeDao(this);

		// 本地缓存
		cachedIds = getIntent().getStringArrayListExtra("huancun");
		initViews();
		// Without the extra, nothing is loaded. With it, the list needs at least one id, because
		// get(0) runs with no size check.
		if (cachedIds != null) {
			String messageId = cachedIds.get(index);
			// 更新公告为已读
			readRecorder.markNoticeReadById(messageId, "1");
			// Decrement with a floor at zero: a count of 3 becomes 2, and a count of 0 is written
			// back as 0.
			int count = APLike.getReadMsgCount();
			if (count > 0) {
				count--;
				APLike.setReadMsgCount(UIAppGongGaoMessageShow.this, count);
			}else{
				APLike.setReadMsgCount(UIAppGongGaoMessageShow.this, 0);
			}
			loadNotice(messageId);
			addReadId(messageId);
		}
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.gonggao_webview);
		nextButton = (TextView) findViewById(R.id.gonggao_next);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Sets the login key as a LOGINKEY cookie on the agent server's bulletin address and syncs it
	 * before the page load. It then loads the detail page for messageId and installs
	 * NoticeWebViewClient, so later link taps go through its shouldOverrideUrlLoading.
	 */
	private void loadNotice(String messageId) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String url = AppConfig.agentBaseUrl + "notice/getbulletininfo";
		cookieManager.setCookie(url, "LOGINKEY=" + APLike.getLoginKey());
		CookieSyncManager.getInstance().sync();
		HashMap<String, String> headParams = new HashMap<String, String>();
		headParams.put("LOGINKEY", APLike.getLoginKey());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(AppConfig.agentBaseUrl
				+ "message/toDetail?messageId=" + messageId);
		webView.setWebViewClient(new NoticeWebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gonggao_next:
			showNextOrClose();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存已读记录
	 */
	private void saveReadRecords() {
		// Each id is stored with itself as both key and value in the "app-param" file. commit
		// writes synchronously before finish runs.
		SharedPreferences.Editor editor = getSharedPreferences("app-param",
				Context.MODE_PRIVATE).edit();
		for (String id : readIds) {
			editor.putString(id, id);
		}
		editor.commit();
	}

	private void addReadId(String messageId) {
		if (!readIds.contains(messageId)) {
			readIds.add(messageId);
		}

	}

	private void showNextOrClose() {
		if (isLastPage) {
			saveReadRecords();
			finish();
		} else {
			// Example with three ids: presses move index 0→1→2, the third press only relabels the
			// button as close, and the fourth saves and finishes.
			if (index < (cachedIds.size() - 1)) {
				index++;
				String messageId = cachedIds.get(index);
				readRecorder.markNoticeReadById(messageId, "1");
				addReadId(messageId);
				loadNotice(messageId);
				int count = APLike.getReadMsgCount();
				if (count > 0) {
					count--;
					APLike.setReadMsgCount(UIAppGongGaoMessageShow.this, count);
				}else{
					APLike.setReadMsgCount(UIAppGongGaoMessageShow.this, 0);
				}
			} else {// close
				nextButton.setText(R.string.tz_close);
				isLastPage = true;
			}
		}
	}

	// 禁止返回退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView and closes the NoticeDao opened in onCreate.
		webView.destroy();
		readRecorder.close();
	}

	private class NoticeWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Every link is loaded here by the client itself. Returning true stops the WebView from
		 * also loading it on its own.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 登录凭证只发给应用自己的服务地址
			if (isAppUrl(url)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("LOGINKEY", APLike.getLoginKey());
				view.loadUrl(url, params);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * Matches on scheme and host, both case-insensitive, and on port; paths are ignored. A
		 * base with no explicit port and a target with none both report -1 and match. Base URLs
		 * that parse without a host are skipped.
		 */
		private boolean isAppUrl(String url) {
			Uri target = Uri.parse(url);
			for (String baseUrl : new String[] { AppConfig.frontBaseUrl, AppConfig.agentBaseUrl,
					AppConfig.h5BaseUrl, AppConfig.zeroCostBaseUrl }) {
				Uri base = Uri.parse(baseUrl);
				if (base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
						&& base.getScheme().equalsIgnoreCase(target.getScheme())
						&& base.getPort() == target.getPort()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Any load error only shows the no-network toast; nothing is retried.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			CommonUtils.showToast(UIAppGongGaoMessageShow.this,
					getString(R.string.no_net), Toast.LENGTH_SHORT);
		}
	}

}
