/*
 * Shows a menu of query entries and opens each one as a WVA page with title and relative url
 * extras. User type decides which entries appear. For example, type "1" sees the machine and
 * transaction queries, type "2" sees neither, and any other value sees machine query only.
 * Merchant query is always listed. Every tap reports an event under eventCategory and must pass
 * CommonUtils.checkRealNameStatus, which is given realNameHandler. Merchant query also needs
 * non-empty location data.
 */
package com.telterix.CheersApp.models.discard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.realname.ui.activity.UIRealNameAU;

/**
 * 信息查询 --废弃
 * 
 */
public class UISubLook extends Activity implements View.OnClickListener
{
	private LocationClient locationClient;
	private String eventCategory = "查询";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SoftActivityCache.getInstance().putActivity(UISubLook.this);
		setContentView(R.layout.sub_look);
		initViews();
	}

	private void initViews()
	{
		((TextView) findViewById(R.id.h_header_title)).setText("信息查询");
		findViewById(R.id.h_left_tv).setVisibility(View.GONE);
		findViewById(R.id.h_right_tv).setVisibility(View.GONE);
		// 机具查询
		if ("2".equals(APLike.getUserType()))
		{
			findViewById(R.id.sub_look_jjcx).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.sub_look_jjcx).setOnClickListener(this);
			findViewById(R.id.sub_look_jjcx).setVisibility(View.VISIBLE);
		}
		// 商户查询
		findViewById(R.id.sub_look_jjcx).setOnClickListener(this);
		findViewById(R.id.sub_look_shcx).setOnClickListener(this);
		// 交易查询
		if ("1".equals(APLike.getUserType()))
		{
			findViewById(R.id.sub_look_jycx).setVisibility(View.VISIBLE);
			findViewById(R.id.sub_look_jycx).setOnClickListener(this);
		}
		else
		{
			findViewById(R.id.sub_look_jycx).setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the main looper; message 1 opens UIRealNameAU and other codes are ignored.
	 */
	private Handler realNameHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Intent intent_real_name = new Intent(UISubLook.this, UIRealNameAU.class);
				startActivity(intent_real_name);
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		/** 商户查询 */
		case R.id.sub_look_shcx:
			TCAgent.onEvent(UISubLook.this, eventCategory, "商户查询");
			if (CommonUtils.checkRealNameStatus(UISubLook.this, realNameHandler))
			{
				// With no location data, location is started, a toast is shown and the page is not
				// opened; a later tap can proceed once data exists.
				if (TextUtils.isEmpty(APLike.getLocateData()))
				{
					locationClient = APLike.getloc();
					APLike.initLocation();
					locationClient.start();
					CommonUtils.showToast(UISubLook.this, "定位失败，请检查网络是否正常。若未授权定位权限，请先授权", Toast.LENGTH_SHORT);
					return;
				}
				// Location is restarted even when data is present, before the page opens.
				locationClient = APLike.getloc();
				APLike.initLocation();
				locationClient.start();
				Intent intent_seach = new Intent(UISubLook.this, WVA.class);
				intent_seach.putExtra("title", "商户查询");
				intent_seach.putExtra("url", "customer/customerList");
				startActivity(intent_seach);
			}
			break;
		/** 机具查询 */
		case R.id.sub_look_jjcx:
			TCAgent.onEvent(UISubLook.this, eventCategory, "机具查询");
			if (CommonUtils.checkRealNameStatus(UISubLook.this, realNameHandler))
			{
				Intent intent_trade = new Intent(UISubLook.this, WVA.class);
				intent_trade.putExtra("title", "机具查询");
				intent_trade.putExtra("url", "pos/posList");
				startActivity(intent_trade);
			}
			break;
		/** 交易查询 */
		case R.id.sub_look_jycx:
			TCAgent.onEvent(UISubLook.this, eventCategory, "交易查询");
			if (CommonUtils.checkRealNameStatus(UISubLook.this, realNameHandler))
			{
				Intent intent_transaction = new Intent(UISubLook.this, WVA.class);
				intent_transaction.putExtra("title", "交易查询");
				// The login key travels as a query parameter of the page URL.
				intent_transaction.putExtra("url", "trans/crcmList?loginKey=" + APLike.getLoginKey());
				startActivity(intent_transaction);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears any pending message 1 so no real-name screen opens after destroy, then releases
		// the handler.
		realNameHandler.removeMessages(1);
		realNameHandler = null;
	}
}
