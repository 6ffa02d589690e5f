/*
 * Shows the credit-card tab as a fixed screen: it loads the ui_credit_card layout, sets the header
 * title from the sub_xinyongka string and hides the header's left view.
 */
package com.telterix.CheersApp.models.credit.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telterix.CheersApp.R;

/**
 * 信用卡标签页（UINavi 的第三个标签）
 */
public class UICreditCard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_credit_card);
		((TextView) findViewById(R.id.h_header_title)).setText(getString(R.string.sub_xinyongka));
		// 标签页没有返回
		findViewById(R.id.h_left_tv).setVisibility(View.GONE);
	}
}
