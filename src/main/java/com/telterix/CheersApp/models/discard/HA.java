/*
 * Hosts a full-screen WebView that loads the URL passed in the intent extra "url" and routes page
 * navigation through DiscardWebViewClient, which is given this activity. A mask layout covers the
 * page and is shown or hidden through messageHandler, so showMask and hideMask only post messages.
 * The activity is pushed onto AppManager when created and popped in finish, so every way of
 * closing it, including the back key, keeps that stack in step. The back key walks web history
 * first, and the options menu offers a single exit item.
 */
package com.telterix.CheersApp.models.discard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppManager;
import com.telterix.CheersApp.bases.webUtils.DiscardWebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class HA extends Activity
{
	private WebView webView;
	private RelativeLayout maskLayout;

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * tied to the main looper and visibility changes always run on the UI thread, whichever thread
	 * calls showMask or hideMask.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0x311:
				maskLayout.setVisibility(View.VISIBLE);
				break;
			case 0x312:
				maskLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wv_main);
		AppManager.getInstance().pushActivity(this);
		webView = (WebView) findViewById(R.id.wv_01);
		maskLayout = (RelativeLayout) findViewById(R.id.mask_process_layout);
		// Setting any click listener, even null, makes the view clickable, so the visible mask
		// swallows taps instead of passing them to the page beneath.
		maskLayout.setOnClickListener(null);
		WebSettings webSettings = webView.getSettings();
		/** 设置字符编码 */
		webSettings.setDefaultTextEncodingName("UTF-8");
		/** 设置是否启用 JavaScript */
		webSettings.setJavaScriptEnabled(true);
		/** 设置是否启用应用缓存 */
		webSettings.setAppCacheEnabled(true);
		/** 设置应用缓存容量 */
		webSettings.setAppCacheMaxSize(1024 * 1024);
		webView.setWebViewClient(new DiscardWebViewClient(this));
		/** 设置初始页面 */
		webView.loadUrl(this.getIntent().getStringExtra("url"));
	}

	/**
	 * 显示页面加载过程，界面置灰
	 * 
	 */
	public void showMask()
	{
		messageHandler.sendEmptyMessage(0x311);
	}

	/**
	 * 页面加载完毕，隐藏页面加载过程
	 * 
	 */
	public void hideMask()
	{
		messageHandler.sendEmptyMessage(0x312);
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true in both branches stops the system from also handling the back press.
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finish();
			}
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 销毁Web
	 */
	@Override
	protected void onDestroy()
	{
		// The false argument clears only the in-memory cache and leaves disk files in place.
		webView.clearCache(false);
		webView.clearHistory();
		super.onDestroy();
	}

	/**
	 * 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, Menu.FIRST, 0, R.string.app_exit);
		return true;
	}

	/**
	 * menu item选择时的触发回调函数
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		/** 退出APP */
		case Menu.FIRST:
			AppManager.getInstance().exitApp(this);
			break;
		default:
		}
		// Returns false whichever item was chosen.
		return false;
	}

	/**
	 * 结束Activity
	 */
	@Override
	public void finish()
	{
		AppManager.getInstance().popActivity(this);
		super.finish();
	}
}
