/*
 * Shows a signature pad whose hint is the contract number from the Intent extras, or the fixed
 * "12345678" when there are no extras. The clear button empties the pad. Confirm exports the
 * signature cropped to its strokes, passes it to EP.setSignBitmap and returns RESULT_OK with the
 * launching Intent.
 */
package com.telterix.CheersApp.models.agreement.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.agreement.ui.view.ElecSign;

/**
 * 用户电子签名的Activity
 */
public class ESFS extends Activity implements OnClickListener {
	private ElecSign signView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.es_fs);
		CommonUtils.initDisplaySize(this);
		initViews();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		((Button) findViewById(R.id.clear_canvas_023)).setOnClickListener(this);
		((Button) findViewById(R.id.sign_sure_01)).setOnClickListener(this);
		signView = (ElecSign) findViewById(R.id.es_canvas_02);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			signView.setSignHint(extras.getString("contractNo")); // 设置提示
		} else {
			signView.setSignHint("12345678");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.h_left_tv:
				finish();
				break;
			case R.id.clear_canvas_023:
				signView.clear();
				break;
			case R.id.sign_sure_01:
				// 点击确定按钮，确认签名
				EP.setSignBitmap(signView.exportBitmap(true));
				setResult(RESULT_OK, getIntent());
				finish();
				break;
		}
	}
}
