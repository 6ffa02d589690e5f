/*
 * Starts scanning screens by intent action for a result, passing the developer code as an extra;
 * bank card scans reply under request code 9999, identity card scans under 8888.
 */
package com.dalbelia.smartvision_in;

import android.app.Activity;
import android.content.Intent;

import com.dalbelia.bankcard.camera.Devcode;

public class ScanInfo extends Activity {

	public ScanInfo(){}
	
	public static void scaningBankCard(Activity activity) {
		Intent intent = new Intent("com.dalbelia.bankCard_sdk.ScaningBankCard");
		intent.putExtra("devCode", Devcode.devCode);
		// The caller's onActivityResult must check 9999 to tell this reply apart.
		activity.startActivityForResult(intent, 9999);
	}

	/**
	 * 身份证扫描
	 * 
	 * @param activity
	 * @param flag
	 *            0为单个扫描，其他值进入身份证选择界面
	 */
	public static void scaningIdCard(Activity activity, int flag) {
		// Any nonzero flag, such as 1 or -1, opens the chooser screen, which is sent no extras.
		if (flag == 0) {// 单个扫描
			Intent intent = new Intent(
					"com.dalbelia.bankCard_sdk.ScaningIdCard");
			intent.putExtra("nMainId", 2);
			intent.putExtra("devcode", Devcode.devCode);
			intent.putExtra("flag", 0);
			activity.startActivityForResult(intent, 8888);
		} else {
			Intent intent = new Intent(
					"com.dalbelia.bankCard_sdk.ChooseIdCard");
			activity.startActivityForResult(intent, 8888);
		}

	}
}
