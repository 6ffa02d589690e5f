/*
 * Shows a menu of workflow entries and opens each one as a WVA page, passing a title and a
 * relative url as extras. Which entries are visible and clickable depends on APLike.getUserType()
 * and APLike.getRiskQuery(). Each tap reports an event under eventCategory, then must pass
 * CommonUtils.checkRealNameStatus before anything opens. realNameHandler is handed to that check,
 * and message 1 on it opens the real-name screen. The add-merchant entry also needs non-empty
 * location data and restarts the location client on every tap.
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
 * 流程处理--废弃
 * 
 */
public class UISubDo extends Activity implements View.OnClickListener
{
	private LocationClient locationClient;
	/**
	 * Category sent with every TCAgent event from this screen.
	 */
	private String eventCategory = "操作";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SoftActivityCache.getInstance().putActivity(UISubDo.this);
		setContentView(R.layout.sub_do);
		initViews();
	}

	private void initViews()
	{
		((TextView) findViewById(R.id.h_header_title)).setText("流程处理");
		findViewById(R.id.h_left_tv).setVisibility(View.GONE);
		findViewById(R.id.h_right_tv).setVisibility(View.GONE);
		// 新增商户
		findViewById(R.id.sub_do_xzsh).setOnClickListener(this);
		// 到货确认
		// 机具绑定
		// 机具采购
		if ("2".equals(APLike.getUserType()))
		{
			findViewById(R.id.sub_do_dhqr).setVisibility(View.GONE);
			findViewById(R.id.sub_do_jjbd).setVisibility(View.GONE);
			findViewById(R.id.sub_do_jjcg).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.sub_do_dhqr).setVisibility(View.VISIBLE);
			findViewById(R.id.sub_do_jjbd).setVisibility(View.VISIBLE);
			findViewById(R.id.sub_do_jjcg).setVisibility(View.VISIBLE);
			findViewById(R.id.sub_do_dhqr).setOnClickListener(this);
			findViewById(R.id.sub_do_jjbd).setOnClickListener(this);
			findViewById(R.id.sub_do_jjcg).setOnClickListener(this);
		}
		// 资质补充
		findViewById(R.id.sub_do_jzbc).setVisibility(View.VISIBLE);
		findViewById(R.id.sub_do_jzbc).setOnClickListener(this);
		// 风险查询
		if (APLike.getRiskQuery())
		{
			findViewById(R.id.sub_do_fxcx).setVisibility(View.VISIBLE);
			findViewById(R.id.sub_do_fxcx).setOnClickListener(this);
		}
		else
		{
			findViewById(R.id.sub_do_fxcx).setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main looper. Message 1 starts UIRealNameAU; other codes are ignored.
	 */
	private Handler realNameHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Intent intent_real_name = new Intent(UISubDo.this, UIRealNameAU.class);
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
		/** 新增商户 */
		case R.id.sub_do_xzsh:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击新增商户");
			// When the check returns false, this tap opens nothing.
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				// With null or empty location data, location is started, a toast is shown and the
				// method returns without opening the page. A later tap can go on once
				// getLocateData is no longer empty.
				if (TextUtils.isEmpty(APLike.getLocateData()))
				{
					locationClient = APLike.getloc();
					APLike.initLocation();
					locationClient.start();
					CommonUtils.showToast(UISubDo.this, "定位失败，请检查网络是否正常。若未授权定位权限，请先授权", Toast.LENGTH_SHORT);
					return;
				}
				// Location is restarted even when data is already present, before the page opens.
				locationClient = APLike.getloc();
				APLike.initLocation();
				locationClient.start();
				Intent intent_main = new Intent(UISubDo.this, WVA.class);
				intent_main.putExtra("title", "新增商户");
				intent_main.putExtra("url", "/customer/addCustomer");
				startActivity(intent_main);
			}
			break;
		/** 机具采购 */
		case R.id.sub_do_jjcg:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击机具采购");
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				Intent intent_order = new Intent(UISubDo.this, WVA.class);
				intent_order.putExtra("title", "机具采购");
				intent_order.putExtra("url", "pos/buyPos");
				// Only this entry passes canFinish to WVA.
				intent_order.putExtra("canFinish", true);
				startActivity(intent_order);
			}
			break;
		/** 到货确认 */
		case R.id.sub_do_dhqr:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击到货确认");
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				Intent intent_dh = new Intent(UISubDo.this, WVA.class);
				intent_dh.putExtra("title", "到货确认");
				intent_dh.putExtra("url", "pos/confrimPosOrder");
				startActivity(intent_dh);
			}
			break;
		/** 机具绑定 */
		case R.id.sub_do_jjbd:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击机具绑定");
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				Intent intent_binding = new Intent(UISubDo.this, WVA.class);
				intent_binding.putExtra("title", "机具绑定");
				intent_binding.putExtra("url", "pos/bindingPosList");
				startActivity(intent_binding);
			}
			break;
		/** 资质补充 */
		case R.id.sub_do_jzbc:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击资质补充");
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				Intent intent_wait_add = new Intent(UISubDo.this, WVA.class);
				intent_wait_add.putExtra("title", "资质补充");
				// The current login key is appended as a query parameter, so the page receives it
				// in its URL.
				intent_wait_add.putExtra("url", "supplyqualification/supplyQualificationList?loginKey="
						+ APLike.getLoginKey());
				startActivity(intent_wait_add);
			}
			break;
		/** 风险查询 */
		case R.id.sub_do_fxcx:
			TCAgent.onEvent(UISubDo.this, eventCategory, "点击风险查询");
			if (CommonUtils.checkRealNameStatus(UISubDo.this, realNameHandler))
			{
				Intent intent_fxcx = new Intent(UISubDo.this, WVA.class);
				intent_fxcx.putExtra("title", "风险查询");
				intent_fxcx.putExtra("url", "html/risk/list.html?loginKey=" + APLike.getLoginKey());
				startActivity(intent_fxcx);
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
		// Drops any queued message 1 before releasing the handler, so the real-name screen cannot
		// be started after this activity is destroyed.
		realNameHandler.removeMessages(1);
		realNameHandler = null;
	}
}
