/*
 * Shows the profit-query menu, filling the merchant, referrer and product labels from the "sh",
 * "tjr" and "cp" intent extras. Tapping a row opens WVA with a title and a relative "url" extra
 * for that kind of profit list. The merchant row is shown only when APLike.getUserType() equals
 * "1".
 */
package com.telterix.CheersApp.models.queryprofit.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.WVA;

/**
 * 
 * @description 查询分润
 * 
 */
public class UIQueryProfit extends Activity implements View.OnClickListener {
	private TextView shopNameView;
	private String shopName, referrerName, productName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_profit);

		// A missing extra yields null, and the matching label is then set to null.
		shopName = getIntent().getStringExtra("sh");
		referrerName = getIntent().getStringExtra("tjr");
		productName = getIntent().getStringExtra("cp");

		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.h_header_title)).setText(getString(R.string.frcx));
		findViewById(R.id.h_left_tv).setOnClickListener(this);

		// Empty or any value other than "1" hides the merchant row, so the else-if below covers
		// exactly the "1" case; e.g. user type "2" hides the row, "1" keeps it. The label text is
		// set in both cases.
		if (TextUtils.isEmpty(APLike.getUserType()) || !TextUtils.equals(APLike.getUserType(), "1")) {
			// Other user types do not get the merchant entry
			shopNameView = (TextView) findViewById(R.id.quety_profit_sh_text);
			shopNameView.setText(shopName);
			findViewById(R.id.query_profit_sh_lin).setVisibility(View.GONE);
		} else if (TextUtils.equals(APLike.getUserType(), "1")) {
			shopNameView = (TextView) findViewById(R.id.quety_profit_sh_text);
			shopNameView.setText(shopName);
		}
		((TextView) findViewById(R.id.quety_profit_rg_text)).setText(referrerName);
		((TextView) findViewById(R.id.quety_profit_chanpin_text)).setText(productName);
		// The listener is attached even when the row is GONE, but a GONE view gets no taps.
		findViewById(R.id.query_profit_sh_lin).setOnClickListener(this);
		findViewById(R.id.query_profit_tg_lin).setOnClickListener(this);
		findViewById(R.id.query_profit_chanpin_lin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h_left_tv:
			finish();
			break;
		case R.id.query_profit_sh_lin:
			// The three rows differ only in the title and relative url extras handed to WVA.
			Intent intent = new Intent(this, WVA.class);
			intent.putExtra("title", "商户分润");
			intent.putExtra("url", "income/customerList");
			startActivity(intent);
			break;
		case R.id.query_profit_tg_lin:
			Intent intent2 = new Intent(this, WVA.class);
			intent2.putExtra("title", "推广分润");
			intent2.putExtra("url", "income/expandList");
			startActivity(intent2);
			break;
		case R.id.query_profit_chanpin_lin:
			Intent intent3 = new Intent(this, WVA.class);
			intent3.putExtra("title", "产品分润");
			intent3.putExtra("url", "income/productList");
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

}
