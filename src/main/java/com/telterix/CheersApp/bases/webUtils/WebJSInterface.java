/*
 * Binds a WebView to an Activity so page scripts can ask the app to open pages or run client
 * logic. attachWebView configures the view and installs a touch filter, a WebViewClient and a
 * WebChromeClient. Commands then arrive either as a failed load of a URL containing
 * LocalDevice.invoke( with URL-encoded JSON, or as the text of a JS confirm, and both reach the
 * JsActionListener set with setListener. A JS alert of java:close finishes the Activity and posts
 * a message to the Handler, and file input requests go to the FileChooser if one is set.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telterix.CheersApp.bases.AppConfig;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * js调Java和响应
 */
public class WebJSInterface {
	
	/**
	 * Where the current gesture started; written on ACTION_DOWN and read on each move.
	 */
	private int downX;
	private int downY;
	private Activity activity;
	private Handler handler;
	private WebView webView;
	private FileChooser fileChooser;

	public interface JsActionListener {
		/**
		 * 打开一个新的页面
		 */
		public void onPageOpen(String title,String url);
		/**
		 * 调起一些客户端逻辑，回调js函数
		 */
		public void onFuncCall(String type,String jsFunction);
	}
	
	private JsActionListener listener;
	
	public WebJSInterface(Activity a,Handler handle){
		activity = a;
		handler = handle;
		// createInstance must run before CookieSyncManager.getInstance() is called, here or
		// elsewhere.
		CookieSyncManager.createInstance(a);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * 关联一个WebView
	 */
	public WebView attachWebView(WebView v){
		webView = v;
		WebSettings ws = v.getSettings();
		
		v.setOnTouchListener(new View.OnTouchListener() {
			// Kept between events, so an ACTION_UP is judged by the deltas of the last move.
			private int deltaY;
			private int deltaX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				// No break: after storing the start point, control falls into the move case, which
				// sets both deltas to zero for the down event.
				case MotionEvent.ACTION_DOWN:{
					downY = (int) event.getY();
					downX = (int) event.getX();
					}
				case MotionEvent.ACTION_MOVE:
					deltaY = (int) (event.getY() - downY);
					deltaX = (int) (event.getX() - downX);
					break;
				}
				// Consumes near-vertical drags so the WebView's own touch handling does not see
				// them; e.g. down at (100,200) and a move to (105,260) give deltaX 5 and deltaY 60
				// and return true, while a deltaX of exactly 10 passes the first check but fails
				// the second.
				if (Math.abs(deltaX) <= 10) {// 左右滑动小于10px
					if (Math.abs(deltaY) > 0 && Math.abs(deltaX) < 10) {// 上下滑动的距离大于0
						ret = true;// 近乎竖直的滑动在此消费
					}
				}
				return ret;
			}
		});
		
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAppCacheEnabled(true);
		// Application cache is capped at 1048576 bytes, i.e. 1 MiB.
		ws.setAppCacheMaxSize(1048576);
		// ANDROID is appended to the default agent string with no separator.
		ws.setUserAgentString(ws.getUserAgentString()+"ANDROID");
		ws.setSavePassword(false);
		// Both clients are inner classes that read this object's listener, handler and fileChooser
		// at call time, so setListener and setFileChooser may be called after attaching.
		v.setWebViewClient(new WebViewClientImpl());
		v.setWebChromeClient(new WChromeClnt());
		return v;
	}
	
	/**
	 * 设置DOM回调监听器
	 */
	public void setListener(JsActionListener jl){
		listener = jl;
	}
	
	/**
	 * 设置页面选择上传文件时的处理者
	 */
	public void setFileChooser(FileChooser fc){
		fileChooser = fc;
	}
	
	private void parseInvoke(String url){
		try{
			String u = url.substring(url.indexOf("LocalDevice.invoke(") + 19,url.length() - 1);
			u = URLDecoder.decode(u, "utf-8");
			JSONObject jobj = new JSONObject(u);
			// type and func are required, and any decode, parse or missing-key error ends the call
			// without dispatching.
			String type = jobj.getString("type");
			String title = jobj.getString("func");
			String invokeUrl = "";
			// For 001 the title and url keys replace func and the empty url; any other type passes
			// func and an empty string.
			if ("001".equals(type)) {
				title = jobj.getString("title");
				invokeUrl = jobj.getString("url");
			}
			dispatchAction(type, title, invokeUrl);
		}catch(Exception e){
		}
	}
	
	/**
	 * 接收到LocalDevice.invoke调用，分发给监听器
	 * @param type 001-新页面跳转 002-调用一些客户端逻辑
	 */
	public void dispatchAction(String type,String arg1,String arg2){
		// Without a listener every command is ignored, and types other than 001 and 002 reach
		// neither callback.
		if(listener != null){
			if("001".equals(type)){
				listener.onPageOpen(arg1, arg2);
			}
			if("002".equals(type)){
				listener.onFuncCall(arg1, arg2);
			}
		}
	}
	
	private class WebViewClientImpl extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// False lets the WebView load every URL itself, so commands are not caught here; they
			// are read from failed loads in onReceivedError.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Checks the failing URL for the invoke marker before parsing, and loading is stopped
			// for every reported error, marker or not.
			if(!TextUtils.isEmpty(failingUrl) 
					&& !"about:blank".equals(failingUrl) 
					&& failingUrl.contains("LocalDevice.invoke(")){
				parseInvoke(failingUrl);
			}
			view.stopLoading();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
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
	
	private class WChromeClnt extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
			if (ConsoleMessage.MessageLevel.ERROR.compareTo(level) == 0) {// js
																			// 错误
																			// error
				AppConfig.logError("js error:lineNumber:"
								+ consoleMessage.lineNumber()
								+ consoleMessage.message());
			}
			return super.onConsoleMessage(consoleMessage);
		}

		/**
		 * js的alert
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, final String obj, final JsResult result) {
	 		// Only the exact text java:close acts: the Activity finishes and the Handler gets code
	 		// 771 with that text. Every alert is confirmed without being shown.
	 		if(!TextUtils.isEmpty(obj) 
					&& "java:close".equals(obj)){
	 			activity.finish();
	 			Message msg = new Message();
	 			msg.what = 771;
	 			msg.obj = obj;
	 			handler.sendMessage(msg);
			}
			AppConfig.logInfo("webview引导页-----"+obj);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			AppConfig.logError("message=========="+message);
			// The confirm text becomes the action type and the page URL the second argument; with
			// empty text or no listener the result is cancelled, so the page's confirm() returns
			// false.
			if(!TextUtils.isEmpty(message) && listener != null){
				AppConfig.logInfo("message=========="+message);
				listener.onFuncCall(message, url);
				result.confirm();
			} else {
				result.cancel();
			}
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
								  String defaultValue, JsPromptResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * 加载进度
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// Without a FileChooser the callback gets null right away, which completes the page's
			// pending file request.
			if(fileChooser != null){
				fileChooser.launch(uploadMsg);
			} else {
				uploadMsg.onReceiveValue(null);
			}
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			this.openFileChooser(uploadMsg, "");
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			this.openFileChooser(uploadMsg, acceptType);
		}
	}
	
	public interface FileChooser{
		public void launch(ValueCallback<Uri> uploadMsg);
	}
}
