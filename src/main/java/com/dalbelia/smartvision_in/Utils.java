package com.dalbelia.smartvision_in;

import android.app.Activity;
import android.app.ProgressDialog;

public class Utils{

	private static volatile ProgressDialog waitingDialog;

	// Set by showDialog and cleared by closeDialog.
	private static volatile boolean dialogWanted;

	// 创建加载进度对话框
	private static ProgressDialog getWaitingDialog(Activity activity) {
		
		// A dialog still up from an earlier showDialog is closed as closeDialog would, so none is
		// left beyond its reach.
		if (waitingDialog != null) {
			if (waitingDialog.isShowing()) {
				waitingDialog.cancel();
			}
			waitingDialog = null;
		}
		waitingDialog = new ProgressDialog(activity);
		waitingDialog.setMessage("请稍等");
		waitingDialog.setIndeterminate(false);
		waitingDialog.setCancelable(true);
		waitingDialog.setCanceledOnTouchOutside(false);
		return waitingDialog;
	}

	// 加载进度对话框开始
	public static void showDialog(final Activity act) {
		dialogWanted = true;
		// Dialogs must be created and shown on the UI thread, so this may run after showDialog
		// returns; a closeDialog that comes first stops it from showing one.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (Utils.class) {
					if (dialogWanted) {
						waitingDialog = getWaitingDialog(act);
						waitingDialog.show();
					}
				}
			}
		});
	}

	// 加载进度对话框结束
	public static synchronized void closeDialog() {
		dialogWanted = false;
		// Clearing the field makes repeated calls do nothing.
		if (waitingDialog != null) {
			if (waitingDialog.isShowing()) {
				waitingDialog.cancel();
			}
			waitingDialog = null;
		}
	}

}
