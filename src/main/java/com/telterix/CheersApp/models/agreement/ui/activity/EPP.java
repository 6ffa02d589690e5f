/*
 * EPP is a standalone full-screen preview of a signature image. It downloads picPath on a worker
 * thread into APLike.ePicData, exactly as EP does. On 793 it decodes the bytes into the preview
 * and then clears the shared buffer, while 800 shows a failure toast. It uses the same ep_fs
 * layout as EPFS, and the full-screen toggle closes it.
 */
package com.telterix.CheersApp.models.agreement.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.agreement.callbacks.FullScreenListener;
import com.telterix.CheersApp.models.agreement.ui.view.ZoomableImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名图片预览
 * 
 * 
 */
public class EPP extends Activity implements
        FullScreenListener {

  private ZoomableImageView previewView = null;

  private boolean loading = false;

  /**
   * Whatever the code, each message dismisses the progress dialog and clears the loading flag
   * before dispatch.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      CommonUtils.dismissProgressDialog();
      loading = false;
      switch (msg.what) {
      case 800:
        CommonUtils.showToast(EPP.this, getString(
                R.string.es_get_es_pic_failed), 1000);
        break;
      case 793:
        if (APLike.ePicData != null) {
          try {
            Bitmap sb = BitmapFactory
                    .decodeByteArray(APLike.ePicData, 0, APLike.ePicData.length);
            previewView.setBitmap(sb);
            // The shared bytes are released once the bitmap has been set, so ePicData is null
            // after a successful preview.
            APLike.ePicData = null;
          } catch (Exception e) {
            CommonUtils.showToast(EPP.this, getString(
                    R.string.es_show_sign_pic_fail), 1000);
          }
        }
        System.gc();
        break;
      default:
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ep_fs);
    previewView = (ZoomableImageView) findViewById(R.id.es_img_02);
    previewView.setFullScreenListener(EPP.this);
    loadPic();
  }

  /**
   * While a download is running, further calls do nothing, because loading stays true until a
   * message arrives.
   */
  private void loadPic() {
    if (!loading) {
      CommonUtils.showProgressDialog(EPP.this);
      loading = true;
      new Thread() {
        public void run() {
          try {
            // Missing extras make the lookup below throw, and the catch reports it as 800.
            Bundle extras = getIntent().getExtras();
            Map<String, String> stringParams = new HashMap<String, String>();
            stringParams.put("url", extras.getString("picPath"));
            APLike.ePicData = HttpUtils.readBytes(HttpUtils
                    .postStream(stringParams, APLike.getLoginKey(),
                            "LEFUPAI/" + CommonUtils.getVersionName(EPP.this),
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
   * The zoomable view's full-screen toggle is treated as a request to close this preview.
   */
  @Override
  public void toggleFullScreen() {
    finish();
  }

  @Override
  public void onPreviewReset() {
    // no op
  }

}
