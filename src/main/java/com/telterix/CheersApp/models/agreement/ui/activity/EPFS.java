/*
 * EPFS shows APLike.ePicData (the bytes EP downloads) full screen in a ZoomableImageView. Both the
 * full-screen toggle callback and the back key finish the activity and return to the caller.
 */
package com.telterix.CheersApp.models.agreement.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.agreement.callbacks.FullScreenListener;
import com.telterix.CheersApp.models.agreement.ui.view.ZoomableImageView;

public class EPFS extends Activity implements
        FullScreenListener {

  private Bitmap fullBitmap = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, so the fullscreen flag and the title
    // removal are both applied first.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ep_fs);

    ZoomableImageView preview = (ZoomableImageView) findViewById(R.id.es_img_02);
    // When ePicData is null the preview stays empty; a decode exception shows a toast instead.
    if (APLike.ePicData != null) {
      try {
        preview.setBitmap(BitmapFactory.decodeByteArray(
                APLike.ePicData, 0, APLike.ePicData.length));
      } catch (Exception e) {
        CommonUtils.showToast(EPFS.this, getString(
                R.string.es_show_sign_pic_fail), 1000);
      }
    }

    preview.setFullScreenListener(EPFS.this);
  }

  @Override
  public void toggleFullScreen() {
    if (null != fullBitmap) {
      fullBitmap.recycle();
      fullBitmap = null;
    }
    System.gc();
    finish();
  }

  @Override
  public void onPreviewReset() {
    // no op
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and returns true, so the default back handling does not also run.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (null != fullBitmap) {
        fullBitmap.recycle();
        fullBitmap = null;
      }
      System.gc();
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
