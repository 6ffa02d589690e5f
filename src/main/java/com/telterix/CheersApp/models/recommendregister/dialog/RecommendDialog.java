/*
 * Presents a full-width bottom sheet with share, save and cancel actions for a recommendation
 * link. Share closes the sheet and opens a ShareDialog with fixed text and the stored url. Save is
 * handed to the ShareListener while the sheet stays open. Cancel only closes it. Instances come
 * from newInstance, which keeps the Activity needed to build the ShareDialog.
 */
package com.telterix.CheersApp.models.recommendregister.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;

public class RecommendDialog extends AlertDialog implements View.OnClickListener {

	private ShareListener listener;
	
	private Activity activity;
	
	private String url;
	private String recommenderNo;

	public static RecommendDialog newInstance(Activity activity, String url,
			String recommenderNo) {
		return new RecommendDialog(activity, url, recommenderNo);
	}

	/**
	 * Chains to the Context constructor for the AlertDialog setup, then records the values used
	 * when share is tapped.
	 */
	private RecommendDialog(Activity activity, String url, String recommenderNo) {
		this(activity);
		this.activity = activity;
		this.url = url;
		this.recommenderNo = recommenderNo;
	}

	private RecommendDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With BOTTOM gravity this gives a full-width strip at the screen bottom.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		// The three actions are wired after setContentView because findViewById needs the inflated
		// layout.
		setContentView(R.layout.dialog_recommend_register);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			// The sheet closes before the ShareDialog opens, so the two are never shown together.
			dismiss();
			ShareDialog dialog = new ShareDialog(activity,
					"下载示例钱包，推荐办POS,他的生意好，你的收益长,", url,
					"注册示例钱包开始赚钱啦~");
			dialog.show();
			break;
		case R.id.tv_save:
			// With no listener set, tapping save does nothing and the sheet stays open.
			if (null != listener) {
				listener.onSave();
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}

	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	public interface ShareListener {
		public void onSave();
	}
}
