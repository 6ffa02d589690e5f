/*
 * EP is the contract e-signature screen. On start, a worker thread downloads the contract image
 * into the shared APLike.ePicData, and a handler message then shows it in the preview. When the
 * user confirms, the ElecSign drawing must be non-empty and must hit the hint text (contractNo).
 * Another worker thread then exports, binarizes and writes it as a JPEG, and the handler uploads
 * that file with customerNo and contractNo. Worker threads reach the UI only through the handler
 * codes. The static signBitmap outlives the activity: setSignBitmap replaces it, and it is loaded
 * back into the canvas when request 289 returns RESULT_OK.
 */
package com.telterix.CheersApp.models.agreement.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.cu.GalleryImageSaver;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.ImageBinarizer;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.webUtils.JsonUploadThread;
import com.telterix.CheersApp.models.agreement.callbacks.FullScreenListener;
import com.telterix.CheersApp.models.agreement.ui.view.ElecSign;
import com.telterix.CheersApp.models.agreement.ui.view.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 电子签名
 * 
 */
public class EP extends Activity implements View.OnClickListener,
        FullScreenListener {

  private ElecSign signView = null;
  private ZoomableImageView previewView = null;

  /**
   * Stops a second download from starting; the 800 and 793 messages reset it.
   */
  private boolean loading = false;
  private boolean submitting = false;
  /**
   * Path of the written JPEG, stored on 801 so that 805 and 806 can delete the file after upload.
   */
  private String savedPicPath;

  private static Bitmap signBitmap = null;
  /**
   * A null argument is ignored. Otherwise the old bitmap is recycled before it is replaced, so
   * only one static bitmap is held.
   */
  public static void setSignBitmap(Bitmap sb) {
    if (sb != null) {
      if (signBitmap != null) {
        signBitmap.recycle();
      }
      signBitmap = sb;
      System.gc();
    }
  }

  /**
   * The handler is created with the activity on the main thread, so handleMessage runs there.
   * Every code first dismisses the progress dialog.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      CommonUtils.dismissProgressDialog();
      switch (msg.what) {
      // 800 is sent when the download throws or returns no bytes, and it leaves the canvas
      // disabled.
      case 800:
        loading = false;
        signView.setEnabled(false);
        break;
      // 793 means APLike.ePicData holds the image, so signing is enabled and the image is decoded
      // into the preview.
      case 793:
        loading = false;
        signView.setEnabled(true);
        showSignPic();
        break;
      // 801 carries the saved file path in obj, and the upload starts from here on the UI thread.
      case 801:
        if (null != signBitmap) {
          signBitmap.recycle();
        }
        System.gc();
        savedPicPath = (String) msg.obj;
        uploadContract(savedPicPath);
        break;
      // 12817 is sent when writing the JPEG throws an IOException; the user only sees a toast and
      // stays on the screen.
      case 12817:
        if (null != signBitmap) {
          signBitmap.recycle();
        }
        System.gc();
        CommonUtils.showToast(EP.this,
                getString(R.string.es_save_sign_pic_fail), 1000);
        break;
      // The error text is read from the "sendError" key of the message data. The screen still
      // finishes with RESULT_OK after deleting the temporary file.
      case 806:
        submitting = false;
        removeFile(savedPicPath);
        Bundle data = msg.getData();
        String errorMsg = (String) data.get("sendError");
        CommonUtils.showToast(EP.this, errorMsg, 1000);
        setResult(RESULT_OK);
        finish();
        break;
      // On success the temporary file is deleted, APLike.isRefMain is raised, and the static
      // bitmap is dropped before finishing without setting a result.
      case 805:
        submitting = false;
        removeFile(savedPicPath);
        CommonUtils.showToast(EP.this,
                getString(R.string.es_submit_succ), 1000);
        APLike.isRefMain = true;
        if (null != signBitmap) {
          signBitmap.recycle();
          signBitmap = null;
        }
        finish();
        break;
      default:
        break;
      }
    }
  };

  /**
   * Null or corrupt ePicData surfaces here as an exception and becomes a toast.
   */
  private void showSignPic() {
    try {
      previewView.setBackgroundColor(getResources()
              .getColor(R.color.white));
      previewView.setBitmap(BitmapFactory.decodeByteArray(
              APLike.ePicData, 0, APLike.ePicData.length));
    } catch (Exception e) {
      CommonUtils.showToast(EP.this, getString(
              R.string.es_show_sign_pic_fail), 1000);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.elec_sign);
    CommonUtils.initDisplaySize(EP.this);
    initViews();
    loadSignPic();
  }

  private void initViews() {
    ((TextView) findViewById(R.id.h_left_tv)).setOnClickListener(this);
    ((TextView) findViewById(R.id.h_right_tv)).setOnClickListener(this);
    ((Button) findViewById(R.id.es_clear_canvas)).setOnClickListener(this);
    ((Button) findViewById(R.id.es_to_full_screen)).setOnClickListener(this);

    previewView = (ZoomableImageView) findViewById(R.id.es_img_01);
    ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
    // The preview takes half the display height, for example 960 px on a 1920 px screen.
    layoutParams.height = (int) (APLike.getDisplayHeight() * 0.5);
    previewView.setLayoutParams(layoutParams);
    previewView.setFullScreenListener(EP.this);
    signView = (ElecSign) findViewById(R.id.es_canvas_01);
    
    // With extras present the hint is contractNo, which is null when that key is missing. Without
    // extras a fixed placeholder is used.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
        signView.setSignHint(extras.getString("contractNo"));    
    } else {
        signView.setSignHint("12345678");
    }
    
    
  }

  /**
   * Posts picPath as "url" to agentBaseUrl + "/getImg" with the login key and a
   * "LEFUPAI/<version>" string. The returned bytes go into the static APLike.ePicData, which both
   * showSignPic and EPFS decode.
   */
  private void loadSignPic() {
    if (!loading) {
      CommonUtils.showProgressDialog(EP.this);
      loading = true;
      new Thread() {
        public void run() {
          try {
            // If the intent has no extras, the call below throws, and the catch turns that into
            // 800.
            Bundle extras = getIntent().getExtras();
            Map<String, String> stringParams = new HashMap<String, String>();
            stringParams.put("url", extras.getString("picPath"));
            APLike.ePicData = HttpUtils.readBytes(HttpUtils
                    .postStream(stringParams, APLike.getLoginKey(),
                            "LEFUPAI/" + CommonUtils.getVersionName(EP.this),
                            AppConfig.agentBaseUrl + "/getImg"));
            if (APLike.ePicData == null) {
              CommonUtils.sendMessage(handler, 800);
            } else {
              CommonUtils.sendMessage(handler, 793);
            }
          } catch (Exception e) {
            CommonUtils.sendMessage(handler, 800);
          }
        };
      }.start();
    }
  }

  /**
   * The static bitmap is dropped before EPFS opens, and EPFS shows only APLike.ePicData.
   */
  @Override
  public void toggleFullScreen() {
    if (null != signBitmap) {
      signBitmap.recycle();
      signBitmap = null;
    }
    startActivity(new Intent(EP.this, EPFS.class));
  }

  @Override
  public void onPreviewReset() {
    // no op
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.h_left_tv:
      finish();
      break;
    case R.id.es_clear_canvas:
      signView.clear();
      break;
    // Forwards this screen's extras so that ESFS receives the same contractNo and other values.
    case R.id.es_to_full_screen:
      // 全屏签名，确认后的签名在 onActivityResult(289) 载入
      startActivityForResult(new Intent(EP.this, ESFS.class).putExtras(getIntent()), 289);
    break;
    case R.id.h_right_tv:
        // The signature is submitted only if something was drawn and the drawing hits the hint
        // text. Otherwise a different toast is shown for each case.
        if (!signView.isDrawn()) {
          CommonUtils.showToast(EP.this,
                  getString(R.string.es_sign_tips_1), 1000);
        } else {
        	if(!signView.isHintHit()) {
        		CommonUtils.showToast(EP.this,
                        getString(R.string.es_sign_tips_via_water_mask), 1000);
        	} else {
	          CommonUtils.showProgressDialog(EP.this);
	          // Kept in the static field so that the worker thread below can read it.
	          signBitmap = signView.exportBitmap(true);
	          new Thread() {
	            public void run() {
	              // Binarizing and file writing run off the UI thread. The file is named
	              // "<millis>_es.jpg".
	              ImageBinarizer.loadPixels(signBitmap);
	              Bitmap bmp = ImageBinarizer.binarize(signBitmap);
	              saveBitmapToFile(bmp, System.currentTimeMillis() + "_es.jpg");
	              if (null != signBitmap) {
	                signBitmap.recycle();
	              }
	              if (null != bmp) {
	                bmp.recycle();
	              }
	            };
	          }.start();
        	}
        }
      break;
    default:
      break;
    }
  }

  /**
   * Runs on the worker thread. A null bitmap writes nothing and sends no message. On success it
   * reports 801 with the file path, on IOException it reports 12817, and the stream is always
   * closed in finally.
   */
  private void saveBitmapToFile(Bitmap sp, String picName) {
    if (sp != null) {
      FileOutputStream fos = null;
      try {
        File dir = new File(AppConfig.epsDir);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        // The directory and name are joined directly, so AppConfig.epsDir must end with a path
        // separator.
        String filepath = AppConfig.epsDir + picName;
        File file = new File(filepath);
        if (!file.exists()) {
          file.createNewFile();
        }
        fos = new FileOutputStream(file);
        // Quality 100 is the JPEG maximum. The image is already binarized, so it holds only black
        // and white pixels.
        sp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        // Get the media database and update the gallery image
        GalleryImageSaver.insertIntoMediaStore(EP.this, filepath, System
                .currentTimeMillis());
        // The gallery entry is written before 801 is sent, so the file is complete before the
        // upload reads it.
        CommonUtils.sendMessage(handler, 801, file.getPath());
      } catch (IOException e) {
        CommonUtils.sendMessage(handler, 12817);
      } finally {
        try {
          if (fos != null) {
            fos.close();
          }
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Called from the handler on the UI thread. Without a network the file is left on disk and only
   * a toast is shown. Otherwise JsonUploadThread gets the handler so it can report back.
   */
  private void uploadContract(String savedPicPath) {
    Bundle extras = getIntent().getExtras();
    String customerNo = extras.getString("customerNo");
    String contractNo = extras.getString("contractNo");
     
    Map<String, String> stringParams = new HashMap<String, String>();
    Map<String, String> fileParams = new HashMap<String, String>();
    stringParams.put("customerNo", customerNo);
    stringParams.put("contractNo", contractNo);
    stringParams.put("loginKey", APLike.getLoginKey());
    fileParams.put("fileQm", savedPicPath);

    if (!CommonUtils.isNetworkAvailable(EP.this)) {
        String cacheName = this.getResources().getString(
                R.string.http_load_cache);
        CommonUtils.showToast(EP.this, this.getResources()
                .getString(R.string.http_net_unavailable_tips, cacheName), 1000);
        submitting = false;
    } else {
        JsonUploadThread jut = new JsonUploadThread(handler,
                EP.this, "/uploadcontractimg",
                "LEFUPAI/" + CommonUtils.getVersionName(EP.this),
                APLike.getLoginKey(), fileParams, stringParams);
        jut.start();
    } 
    
    
  }

    private void removeFile(String savedPicPath) {
        deleteSignFile(savedPicPath);
    }

    /**
     * Any exception, including the one a null path causes, is swallowed, and a failed delete is
     * ignored.
     */
    private void deleteSignFile(String savedPicPath) {
        try {
            File tmp = new File(savedPicPath);
            tmp.delete();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On 289 with RESULT_OK, the canvas reloads whatever the static signBitmap holds at that
    // moment.
    if (289 == requestCode) {
      if (RESULT_OK == resultCode) {
        signView.loadSignature(signBitmap);
      }
    } else if (288 == requestCode) {
      // On 288 with RESULT_OK, the static bitmap is released and this screen closes as well.
      if (RESULT_OK == resultCode) {
        if (null != signBitmap) {
          signBitmap.recycle();
          signBitmap = null;
        }
        finish();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    if (null != signBitmap) {
      signBitmap.recycle();
      signBitmap = null;
    }
    // Drops the shared image bytes so they are not kept after the signing screen is gone.
    APLike.ePicData = null;
    super.onDestroy();
  }
}
