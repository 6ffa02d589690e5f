/*
 * Shows three swipeable guide pages with a dot indicator, and two buttons that open the register
 * or login screen. onCreate first inflates the pages and wires the pager, then attaches click
 * listeners, then registers a broadcast receiver. Either button also records through
 * APLike.checkIntroPager(true) that the guide has been opened, but leaves this screen running. It
 * finishes only when a broadcast with the action "rececice" arrives, and the receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package com.telterix.CheersApp.models.wecome.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIRegist;
import com.telterix.CheersApp.models.wecome.ui.view.IndicatorPointView;

import java.util.ArrayList;
import java.util.List;

public class IntroAty extends Activity {
	private ViewPager pager;
	private View closeBtn;
	private View jumpBtn;
	private IndicatorPointView indicator;
	/**
	 * Filled once in initViews, and the adapter hands out these same view objects, so each page is
	 * inflated only one time.
	 */
	private List<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_intro_layout);
		initViews();
		bindClickListeners();
		registerFinishReceiver();
	}

	/**
	 * 初始化界面所需组件
	 */
	private void initViews() {
		// Pages must be in the list before setAdapter, since getCount reads its size.
		pageViews.add(View.inflate(this, R.layout.guide_layout1, null));
		pageViews.add(View.inflate(this, R.layout.guide_layout2, null));
		pageViews.add(View.inflate(this, R.layout.guide_layout3, null));

		pager = (ViewPager) findViewById(R.id.introViewPager);
		indicator = (IndicatorPointView) findViewById(R.id.indicatorview);
		closeBtn = findViewById(R.id.closeBtn);
		jumpBtn = findViewById(R.id.jumpBtn);


		pager.setAdapter(new GuidePagerAdapter());
		indicator.bindViewPager(pager);
	}

	/**
	 * 给相应控件绑定事件监听
	 */
	private void bindClickListeners() {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击 注册 跳转到注册界面
				startActivity(new Intent(IntroAty.this, UIRegist.class));
				APLike.checkIntroPager(true);
			}
		});

		jumpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroAty.this, UILogin.class));
				APLike.checkIntroPager(true);//检查已打开登录 就不再显示新手引导

			}
		});
	}


	/**
	 * 新手引导 页卡适配器
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position) {
			// Reuses the pre-inflated view at this index and returns the view itself as the page
			// key.
			View page = pageViews.get(position);
			((ViewPager) container).addView(page);
			return page;
		};

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Key and view are the same object, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
	}

	// 注册广播接收器
	public void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("rececice");
		this.registerReceiver(finishReceiver, intentFilter);

	}

	// 广播接收器接收信息
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching action finishes the activity, removing the guide from the back stack.
			if ("rececice".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the receiver does not stay registered to a
		// destroyed activity.
		this.unregisterReceiver(finishReceiver);
	}
}
