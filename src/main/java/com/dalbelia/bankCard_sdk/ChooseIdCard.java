/*
 * Lets the user pick a gallery image and runs recognition on it through a bound RecogService, then
 * returns the outcome to the caller. onCreate opens the picker, and onActivityResult turns the
 * chosen Uri into a file path, sets two static fields on RecogService and binds to it. The actual
 * work happens in onServiceConnected, which builds a parameter object, calls the binder and
 * finishes with either a "recogResult" string or an "error" string. The finally block then
 * unbinds.
 */
package com.dalbelia.bankCard_sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ocr.sdk.R;
import com.dalbelia.bankcard.camera.Devcode;
import com.dalbelia.passport.sdk.utils.SharedPreferencesHelper;

import dalbelia.idcard.android.RecogService;
import dalbelia.idcard.android.ResultMessage;
import dalbelia.idcard.android.c;

public class ChooseIdCard extends Activity {

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. The finally block unbinds
	 * only while this is non-null.
	 */
	public RecogService.a recogBinder;
	/**
	 * Filled in onActivityResult before bindService is called, so it is already set when
	 * onServiceConnected copies it into the parameters.
	 */
	private String selectPath = "";

	/**
	 * Used only when the stored "nMainId" preference is 3000. In that case it replaces the value,
	 * so 3000 becomes 2.
	 */
	private int nMainId = 2;
	/**
	 * Accumulates "name:value," pairs across the result arrays, for example "Name:A,No:5,".
	 */
	private String recogResultString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The picker is started with request code 9, which is the only code onActivityResult acts
		// on.
		Intent it = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(Intent.createChooser(it, "请选择一张图片"),9);
		} catch (Exception e) {
			Toast.makeText(ChooseIdCard.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ocr", "====requestCode===="+requestCode);
		Log.e("ocr", "==resultCode======"+resultCode);
		Log.e("ocr", "==data======"+data);
		// RESULT_OK with request 9 binds the service and RESULT_CANCELED closes the activity. Any
		// other result code does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 9:
				Uri uri = data.getData();
				// Null here if the Uri scheme is neither content nor file, or if the query fails.
				selectPath = getPath(getApplicationContext(),uri);
				RecogService.e = 2;
				RecogService.b = true;
				Intent recogService = new Intent(ChooseIdCard.this,RecogService.class);
				// Recognition does not run here. It starts in recogConn.onServiceConnected once
				// the bind completes.
				bindService(recogService, recogConn, Context.BIND_AUTO_CREATE);
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}

	public static String getPath(Context context, Uri uri) {

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			try {
				// A null cursor or a missing DATA column throws inside the try, is swallowed and
				// ends in the null return.
				Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	public ServiceConnection recogConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			recogBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			recogBinder = (RecogService.a) arg1;
			ResultMessage resultMsg;
			//识别参数
			c param = new c();
			param.b  = 0;  
			// Reads the stored "nMainId" preference, defaulting to 2. The branch below may then
			// override the value.
			param.c  = SharedPreferencesHelper.getInt(getApplicationContext(), "nMainId", 2);
			param.d  = null;   
			param.e  = true;   
			param.h  = true;  
			param.j  = "";  
			param.p  = "";
			param.i  = "";    
			param.l  = ""; 
			param.k  = true;   
			param.t  = 0;   
			param.r  = Devcode.devCode;  
			param.H=7;
			param.I=1;
			//所选图片路径
			param.g=selectPath;
			param.v=false;
			// When the stored value is 2, two extra flags are set. When it is 3000, the value is
			// swapped for nMainId. Any other value is left as read.
			if(SharedPreferencesHelper.getInt(getApplicationContext(), "nMainId", 2)==2){
				param.w=true;
				param.C=true;
			}else if(SharedPreferencesHelper.getInt(getApplicationContext(), "nMainId", 2)==3000){
				param.c  = nMainId;
			}
			try {
				resultMsg = recogBinder.a(param);
				// Success needs three status fields to be zero and the fourth to be positive.
				// Anything else goes to the error branch.
				if ((resultMsg.h == 0)&& (resultMsg.f == 0) && (resultMsg.e == 0) && (resultMsg.g > 0)) {
					String recogMsgName[] = resultMsg.a;
					String recogMsgValue[] = resultMsg.b;
					// Index 0 is skipped, and so is any pair with a null value. Names
					// {x,"Name","No"} with values {x,"A",null} give "Name:A,".
					for (int i = 1; i < recogMsgName.length; i++) {

						if (recogMsgValue[i] != null) {
							if (!recogResultString.equals("")) {
								recogResultString = recogResultString + recogMsgName[i] + ":" + recogMsgValue[i]+ ",";
							}else {
								recogResultString = recogMsgName[i] + ":" + recogMsgValue[i]+ ",";
							}
						}
					}

					// Reuses the launching intent as the result data.
					Intent it = getIntent();
					it.putExtra("recogResult", recogResultString);
					it.putExtra("imagepath", selectPath);
					it.putExtra("typeflag", 1);
					Log.e("ocr",selectPath);
					setResult(RESULT_OK, it);
					finish();

				}else{
					// Codes are checked in a fixed order. -100000 comes before the general
					// non-zero check on the same field. For the third field, e=3 gives exception3
					// plus "3". For the last field, -6 gives a message without the code appended.
					String exceptionResultString = "";
					if(resultMsg.h == -100000){
						exceptionResultString = getString(R.string.exception)+resultMsg.h;
					}else if (resultMsg.h != 0) {
						exceptionResultString = getString(R.string.exception1)+resultMsg.h;
					}else if (resultMsg.f != 0) {
						exceptionResultString = getString(R.string.exception2)+resultMsg.f;
					}else if (resultMsg.e != 0) {
						if (resultMsg.e == 3) {
							exceptionResultString = getString(R.string.exception3)+resultMsg.e;
						} else if (resultMsg.e == 1) {
							exceptionResultString = getString(R.string.exception4)+resultMsg.e;
						} else {
							exceptionResultString = getString(R.string.exception5)+resultMsg.e;
						}
					}else if (resultMsg.g <= 0) {
						if(resultMsg.g == -6){
							exceptionResultString = getString(R.string.exception9);
						}else{
							exceptionResultString = getString(R.string.exception6)+resultMsg.g;
						}
					}
					Intent it = getIntent();
					it.putExtra("error", exceptionResultString);
					// Errors also come back as RESULT_OK, so the caller has to look for the
					// "error" extra.
					setResult(RESULT_OK, it);
					finish();
				} 
			} catch (Exception e) {
				// After an exception the activity only shows a toast and is not finished. The
				// finally block still unbinds.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),getString(R.string.recognized_failed), Toast.LENGTH_SHORT).show();
				return;
			} finally {
				if (recogBinder != null) {
					unbindService(recogConn);
				}
			}
		}
	};
}
