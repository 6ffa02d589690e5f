/*
 * Shows the user's recommendation QR image, link and code, and lets the user copy the link or
 * code, share, or save the QR image. The QR image, link and code are fetched on two background
 * threads when the screen opens. Each thread posts its outcome to handler under one of four
 * message codes. handleMessage runs on the main thread and updates the views and fields that the
 * share and save actions later read. url and recommenderNo stay empty until the recommend-code
 * request succeeds, and qrBitmap stays null until the image decodes, so actions taken earlier work
 * with those defaults.
 */
package com.telterix.CheersApp.models.recommendregister.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.recommendregister.result.RecommendResult;
import com.telterix.CheersApp.models.recommendregister.dialog.RecommendDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class UIShar extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set only after a QR download decodes. saveQrImage reads it and returns early while it is
	 * null.
	 */
	private Bitmap qrBitmap;

	private TextView rightTv;

	private TextView netAddressView;

	private TextView recommendCodeView;

	private ImageView qrImageView;

	private String imagePath;

	private SHARE_MEDIA shareMedia = SHARE_MEDIA.SINA;

	private String url = "";
	private String recommenderNo = "";

	private boolean resultOk = false;

	/**
	 * Keeps loadQrCode from starting a second download. Every handled message clears it, including
	 * the recommend-code ones.
	 */
	private boolean loading = false;

	/**
	 * Built in a field initializer, so it binds to the thread that constructs the activity, the
	 * main thread, and its callbacks may touch views.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, so whichever request answers first closes the progress
			// dialog that loadQrCode opened.
			loading = false;
			CommonUtils.dismissProgressDialog();
			switch (msg.what) {
			// 获取二维码成功
			case 12290:
				byte[] data = (byte[]) msg.obj;
				// A null or empty payload counts as failure. Otherwise the bytes are decoded as
				// they are and stretched with FIT_XY to fill the view.
				if (data != null && data.length > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					qrBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
					Drawable drawable = new BitmapDrawable(qrBitmap);
					qrImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					qrImageView.setImageDrawable(drawable);
				} else {
					CommonUtils.showToast(UIShar.this, "获取二维码失败",
							Toast.LENGTH_SHORT);
				}
				break;
			// 获取二维码异常（失败）
			case 12291:
				CommonUtils.showToast(UIShar.this, "获取二维码失败",
						Toast.LENGTH_SHORT);
				break;
			// 获取推荐码成功
			case 12292:
				RecommendResult recommendResult = (RecommendResult) msg.obj;
				// Only responseCode "0" counts as success. Then the link and code are shown and
				// kept for the share dialog. Otherwise the server's errmsg is shown and the
				// earlier values stay.
				if ("0".equals(recommendResult.responseCode)) {
					resultOk = true;
					netAddressView.setText(recommendResult.url);
					recommendCodeView.setText(recommendResult.recommenderNo);
					url = recommendResult.url;
					recommenderNo = recommendResult.recommenderNo;
				} else {
					resultOk = false;
					CommonUtils.showToast(UIShar.this,
							recommendResult.errmsg, Toast.LENGTH_SHORT);
				}
				break;
			// 获取推荐码异常（失败）
			case 12293:
				resultOk = false;
				CommonUtils.showToast(UIShar.this, "获取推荐码异常",
						Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shar_lay);
		// The views must exist before either load starts, because handleMessage writes to them.
		// The two loads run in parallel, and their results can arrive in either order.
		initViews();
		loadQrCode();
		loadRecommendInfo();
	}

	private void initViews() {
		// 初始化头部
		((TextView) findViewById(R.id.h_header_title)).setText("推荐注册");
		findViewById(R.id.h_left_tv).setOnClickListener(this);
		rightTv = (TextView) findViewById(R.id.h_right_tv);
		rightTv.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.img_more), null, null,
				null);
		rightTv.setOnClickListener(this);
		// 初始化控件
		netAddressView = (TextView) findViewById(R.id.shar_net_edi);
		findViewById(R.id.shar_net_copy).setOnClickListener(this);

		recommendCodeView = (TextView) findViewById(R.id.shar_tjrdm);
		findViewById(R.id.shar_net_dm_copy).setOnClickListener(this);

		qrImageView = (ImageView) findViewById(R.id.shar_ewm_ima);
	}

	/**
	 * 加载二维码
	 */
	private void loadQrCode() {
		if (!CommonUtils.isNetworkAvailable(UIShar.this)) {
			CommonUtils
					.showToast(UIShar.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
		} else {
			// The dialog is shown even when loading is already true. In that case no new thread
			// starts, and the earlier request's message closes the dialog.
			CommonUtils.showProgressDialog(UIShar.this);

			if (!loading) {
				loading = true;
				new Thread() {
					public void run() {
						try {
							Map<String, String> urlParams = new HashMap<String, String>();
							urlParams.put("loginKey", APLike.getLoginKey());
							InputStream is = HttpUtils
									.postStream(
											urlParams,
											APLike.getLoginKey(),
											"Android",
											AppConfig.agentBaseUrl
													+ "qrcode/getImg");
							byte[] data = CommonUtils.readStream(is);
							CommonUtils.sendMessage(handler,
									12290, data);
						} catch (Exception e) {
							CommonUtils.sendMessage(handler,
									12291);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 加载推荐码
	 */
	private void loadRecommendInfo() {
		if (!CommonUtils.isNetworkAvailable(UIShar.this)) {
			CommonUtils
					.showToast(UIShar.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
		} else {
			// There is no progress dialog or loading guard here. Every parsed result goes back as
			// 12292, even one with a non-zero responseCode; only an exception yields 12293.
			new Thread() {
				public void run() {
					try {
						Map<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("loginKey", APLike.getLoginKey());
						String response = HttpUtils.postText(urlParams,
								APLike.getLoginKey(), AppConfig.agentBaseUrl
										+ "qrcode/getUrl");
						RecommendResult result = JsonResponseParser
								.parseRecommenderResult(response);
						CommonUtils.sendMessage(handler,
								12292,
								result);
					} catch (Exception e) {
						CommonUtils.sendMessage(handler,
								12293);
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shar_net_dm_copy:
			// An empty field means the request has not succeeded yet, so nothing is copied.
			if (!TextUtils.isEmpty(recommendCodeView.getText().toString())) {
				copyToClipboard(recommendCodeView.getText().toString());
			}
			break;
		case R.id.shar_net_copy:
			if (!TextUtils.isEmpty(netAddressView.getText().toString())) {
				copyToClipboard(netAddressView.getText().toString());
			}
			break;
		case R.id.h_left_tv:
			finish();
			break;
		case R.id.h_right_tv:
			// Passes the current url and recommenderNo, which are empty strings if the recommend
			// request has not succeeded.
			RecommendDialog dialog = RecommendDialog.newInstance(this, url,
					recommenderNo);
			dialog.setListener(new RecommendDialog.ShareListener() {

				@Override
				public void onSave() {
					saveQrImage();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void copyToClipboard(String msg) {
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Trims surrounding whitespace before copying. The older text-only clipboard call is why
		// deprecation warnings are suppressed.
		clip.setText(msg.trim());
		CommonUtils.showToast(UIShar.this, "已复制到剪切板", Toast.LENGTH_SHORT);
	}

	private void saveQrImage() {
		// 二维码尚未加载成功时无图可存
		if (qrBitmap == null) {
			return;
		}
		// sharePicDir is joined by plain concatenation, so it must end with a separator. The
		// millisecond name makes each save a new file.
		imagePath = AppConfig.sharePicDir + System.currentTimeMillis()
				+ ".png";
		File file = new File(imagePath);
		// If mkdirs fails, opening the stream throws FileNotFoundException, which is only logged.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// 将位图压缩(转换)成PNG格式的输出流
			// 第一个参数: 代表压缩的格式, JPEG,PNG,WEBP
			// 第二个参数: 图片压缩质量, 0-100
			// 第三个参数: 就是压缩之后输出到的输出流
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			CommonUtils.showToast(UIShar.this, "图片已经保存到" + imagePath,
					Toast.LENGTH_SHORT);
			// Asks the media scanner to index the new file so it shows up in gallery apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			UIShar.this.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing runs in finally, so the file handle is released even when compress or flush
			// fails.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request may still be running when the screen goes away, so any progress dialog still
		// showing is closed here.
		CommonUtils.dismissProgressDialog();
		// Drops results already queued so that handleMessage does not touch the views of a
		// destroyed activity.
		handler.removeMessages(12290);
		handler.removeMessages(12291);
		handler.removeMessages(12292);
		handler.removeMessages(12293);

		handler = null;
	}

}
