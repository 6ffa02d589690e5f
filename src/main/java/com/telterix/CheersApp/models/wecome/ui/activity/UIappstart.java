/*
 * Splash screen that prepares stored device data and storage, then after 2.5 seconds opens the
 * main screen if logged in or the intro guide if not, and finishes. onCreate stores the device ID
 * and screen size when missing, saves the version name, and schedules the switch. Then, when
 * external storage is mounted, it creates the app directories and copies recognition data from
 * assets. These storage steps run on the main thread right after scheduling, before the delayed
 * switch fires.
 */
package com.telterix.CheersApp.models.wecome.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.DeviceFingerprintUtil;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用初始化界面 APP启动界面
 */
public class UIappstart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start);
		// 初始化
		initDevice();
		// 获取版本号
		loadVersionName();
		// 2.5s后进入下一页
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				goNextPage();
			}
		}, 2500);	
		// Without mounted external storage the directories and data copy are skipped and only a
		// toast is shown.
		String sd = Environment.getExternalStorageState();
		if (!sd.equals(Environment.MEDIA_MOUNTED)) {
			CommonUtils.showToast(this, getString(R.string.sdcard_tips),
					Toast.LENGTH_SHORT);
		}else{
			String[] dir = {
					AppConfig.appRootDir,
					AppConfig.cacheDir,
					AppConfig.updateDir,
					AppConfig.tpsDir 
			};
			for (int i = 0; i < dir.length; i++) {
				createDir(dir[i]);
			}
			copyRecognitionData();
		} 
	}
	
	private void createDir(String dir){
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
	}

	/**
	 * 复制号码识别数据：WVA 在设备上识别号码时从存储根目录的 tessdata/ 读取，只复制一次
	 */
	private void copyRecognitionData() {
		// The file's presence is the only marker that the copy was done.
		File data = new File(Environment.getExternalStorageDirectory(), "tessdata/card.traineddata");
		if (data.exists()) {
			return;
		}
		createDir(data.getParent());
		try {
			InputStream in = getAssets().open("tessdata/card.traineddata");
			OutputStream out = new FileOutputStream(data);
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks, writing exactly n bytes each time, until read returns -1
			// at end of stream.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// a partial copy is not kept, so the next start copies again
			data.delete();
		}
	}

	/**
	 * 进入下一个activity
	 */
	private void goNextPage() {
		if (APLike.isLoginStatus()) { // 已登录
			startActivity(new Intent(UIappstart.this, UINavi.class)); // 主页面
		} else { // 未登录
			startActivity(new Intent(UIappstart.this, IntroAty.class)); // 引导页
		}
		// Finishing keeps the splash off the back stack, so Back from the next screen does not
		// return here.
		finish();// 销毁当前activity
	}

	private void initDevice() {
		// The fingerprint is computed only when no ID is stored yet, and later starts reuse the
		// saved value.
		if ("".equals(APLike.getDevUniqueID())) {
			DeviceFingerprintUtil deviceFingerprint = new DeviceFingerprintUtil();
			APLike.setDevUniqueID(this,
					deviceFingerprint.getDeviceFingerprint(this));//保存当前设备标识名称
		}
		// A zero in either dimension counts as not stored, so both are measured and saved again.
		if(APLike.getDisplayWidth() == 0 || APLike.getDisplayHeight() == 0){
			DisplayMetrics dm = new DisplayMetrics();//保存当前设备屏幕信息
			getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕信息 
			APLike.setDisplayWidth(this, dm.widthPixels);
			APLike.setDisplayHeight(this, dm.heightPixels);
		}
	}

	private String loadVersionName() {
		// Returned unchanged if the package lookup throws, since the exception is swallowed and
		// nothing is stored.
		String version = "NULL";
		try {
			version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			APLike.setVersonCode(this, version);
		} catch (Exception localException) {
		}
		return version;
	}
	
	
}
