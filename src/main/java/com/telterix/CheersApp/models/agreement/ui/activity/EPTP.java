/*
 * Lets the user photograph a confirmation document, shrinks and previews the photo, then uploads
 * it with a signature image whose path, like the customer and contract numbers, comes from the
 * launching Intent extras. PhotoCaptureThread sets photoPath and starts the camera for request
 * 802. A successful result posts 803, which compresses the photo on a worker thread and posts 804
 * to show it. Submitting builds parameter and file maps and hands them, with this same handler, to
 * a JsonUploadThread. isCapturing and isSubmitting block repeated taps while a capture or an
 * upload is under way.
 */
package com.telterix.CheersApp.models.agreement.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.cu.BitmapUtil;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.JsonUploadThread;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍照上传页面
 */
public class EPTP extends Activity implements OnClickListener {
	private ImageView previewImage;
	private TextView tipsText;

	private boolean isCapturing = false;

	private String photoPath;
	private String esFilePath;
	private boolean isSubmitting = false;

	/**
	 * Every message first dismisses the progress dialog. For 803, compressAndSaveImage then opens
	 * a new one at once, and the 804 that follows closes it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			CommonUtils.dismissProgressDialog();
			switch (msg.what) {
				case 803:
					compressAndSaveImage();
					break;
				case 804:
					// 显示图片
					showPhoto();
					break;
				// 805 deletes the signature and photo files and returns RESULT_OK; 806 keeps them and
				// the page, so a failed upload can be sent again.
				case 805:
					isSubmitting = false;
					deleteFiles(); // 删除本地文件
					CommonUtils.showToast(EPTP.this,
							getString(R.string.es_submit_succ), 1000);
					setResult(RESULT_OK);
					finish();
					break;
				case 806:
					isSubmitting = false;
					// The failure text is read from the message Bundle under the key "sendError"
					// and shown as it is.
					String failStr = (String) msg.getData().get("sendError");
					CommonUtils.showToast(EPTP.this, failStr, 1000);
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ep_tp);
		initViews();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		((TextView) findViewById(R.id.h_left_tv)).setOnClickListener(this);
		((TextView) findViewById(R.id.h_right_tv)).setText(R.string.es_submit);
		((TextView) findViewById(R.id.h_right_tv)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ep_tp_show_img)).setOnClickListener(this);
		((Button) findViewById(R.id.ep_take_pic_again)).setOnClickListener(this);
		tipsText = (TextView) findViewById(R.id.ep_tips_02);
		previewImage = (ImageView) findViewById(R.id.ep_tp_show_img);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 802 is the request code PhotoCaptureThread uses. A cancelled or failed capture clears
		// photoPath, so submit refuses until another photo is taken, even if an earlier one was
		// shown.
		if (requestCode == 802) {
			if (resultCode == RESULT_OK) {
				handler.sendEmptyMessage(803);
			} else {
				photoPath = null;
			}
		}
		// Reset for any request code, so the capture buttons work again after the camera returns.
		isCapturing = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 用工具类中的方法压缩并保存拍摄的凭证图片
	 */
	private void compressAndSaveImage() {
		// Decoding and saving run off the main thread. The handler's 804 message brings the result
		// back to the UI thread for display.
		CommonUtils.showProgressDialog(EPTP.this);
		new Thread() {
			public void run() {
				Bitmap bitmap = BitmapUtil.decodeScaledFile(photoPath, 770, 1024);
				// The compressed copy gets a new timestamped name ending in _c.jpg in the same
				// directory. photoPath is switched to it before 804 is sent, so showPhoto and the
				// upload both use the compressed file.
				String fileName = AppConfig.spcdDir + System.currentTimeMillis() + "_c.jpg";
				BitmapUtil.saveCompressedToFile(bitmap, 200, 400, fileName);
				if (bitmap != null) {
					bitmap.recycle();
				}
				System.gc();
				photoPath = fileName;
				handler.sendEmptyMessage(804);
			}
		}.start();
	}

	/**
	 * 显示拍摄的照片
	 */
	private void showPhoto() {
		tipsText.setVisibility(View.GONE);
		// Decodes the saved file on the main thread. A null result, meaning the file could not be
		// read, shows the storage-missing toast and leaves the old preview in place.
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
		if (bitmap == null) {
			CommonUtils.showToast(EPTP.this,
					getString(R.string.sdcard_no_exist), 1000);
		} else {
			previewImage.setImageBitmap(bitmap);
		}
		System.gc();
	}

	/**
	 * 提交签名图片和拍摄的照片
	 */
	private void submitContract() {
		Bundle bundle = getIntent().getExtras();
		String customerNo = bundle.getString("customerNo");
		String contractNo = bundle.getString("contractNo");
		// Stored in a field so that deleteFiles can remove the signature image after a successful
		// upload.
		esFilePath = bundle.getString("esFilePath");
		Map<String, String> paramsMap = new HashMap<>();
		Map<String, String> filesMap = new HashMap<>();
		paramsMap.put("customerNo", customerNo);
		paramsMap.put("contractNo", contractNo);
		paramsMap.put("loginKey", APLike.getLoginKey());
		filesMap.put("fileQm", esFilePath);
		filesMap.put("fileConfirm", photoPath);

		// With no network no handler message will arrive. So this branch clears isSubmitting and
		// dismisses the dialog that onClick opened; otherwise the submit button would stay locked.
		if (CommonUtils.isNetworkAvailable(this)) {
			new JsonUploadThread(handler, this, "/uploadcontractimg",
					"LEFUPAI/" + CommonUtils.getVersionName(this), APLike.getLoginKey(),
					filesMap, paramsMap).start();
		} else {
			String cacheStr = getResources().getString(R.string.http_load_cache);
			CommonUtils.showToast(this, getResources().getString(R.string.http_net_unavailable_tips,
					cacheStr), 1000);
			isSubmitting = false;
			CommonUtils.dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.h_left_tv:
				finish();
				break;
			case R.id.ep_take_pic_again:
				// Both the retake button and the preview image start a capture. isCapturing stops
				// a second camera launch until onActivityResult runs.
				if (!isCapturing) {
					new PhotoCaptureThread().start();
				}
				break;
			case R.id.ep_tp_show_img:
				if (!isCapturing) {
					new PhotoCaptureThread().start();
				}
				break;
			case R.id.h_right_tv:
				// 提交
				if (!isSubmitting) { // 是否在提交
					// The flag is set before the photo check and cleared again when no photo
					// exists. Only the no-network branch or a 805/806 message clears it after
					// submitContract starts.
					isSubmitting = true;
					if (TextUtils.isEmpty(photoPath)) {
						CommonUtils.showToast(this, getString(R.string.es_take_pic_tips1),
								1000);
						isSubmitting = false;
						break;
					}
					CommonUtils.showProgressDialog(this);
					submitContract();
				}
				break;
		}
	}

	/**
	 * 拍照线程
	 */
	private class PhotoCaptureThread extends Thread {
		/**
		 * Runs on a background thread. It creates the capture directory if needed, then an empty
		 * file at a new timestamped path. photoPath is set before the camera starts, so
		 * onActivityResult can compress that same file.
		 */
		@Override
		public void run() {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(Intent.EXTRA_TITLE, "TakePhoto");

			File file = new File(AppConfig.spcdDir);
			if (!file.exists()) { // 拍照目录不存在则创建
				file.mkdirs();
			}
			photoPath = AppConfig.spcdDir + System.currentTimeMillis() + ".jpg";
			file = new File(photoPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			intent.putExtra("mime_type", "image/jpeg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, 802);
			// Set only after the launch request, so a second tap in between can start another
			// capture.
			isCapturing = true;
		}
	}

	/** 屏幕的返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It finishes the page only when no upload is in
		// progress; otherwise it shows the submitting toast. Other keys go to the default
		// handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSubmitting) {
				CommonUtils.showToast(this, getString(R.string.es_submit_ing), 1000);
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 删除签名时生成的图片和拍摄的图片 */
	private void deleteFiles() {
		deleteLocalFile(photoPath);
		deleteLocalFile(esFilePath);
	}

	/**
	 * Any error while deleting, including from a null path, is swallowed, so cleanup never stops
	 * the success path.
	 */
	private void deleteLocalFile(String path) {
		try {
			new File(path).delete();
		} catch (Exception e) {
		}
	}
}
