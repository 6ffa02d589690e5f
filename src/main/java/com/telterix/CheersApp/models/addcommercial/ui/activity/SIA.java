/*
 * Shows one local image, decoded and scaled down through BitmapUtil within 770 by 1024, and toasts
 * when the path is empty or decoding gives no bitmap. isVisible is one process-wide flag, raised
 * in onCreate and dropped in onDestroy.
 */
package com.telterix.CheersApp.models.addcommercial.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.cu.BitmapUtil;
import com.telterix.CheersApp.bases.utils.CommonUtils;

/**
 * 图片预览：显示页面通过 show_img@ 传来的本地图片（extra imagePath）
 */
public class SIA extends Activity {
    /** 预览页正在显示时为 true，WVA 据此不重复打开 */
    public static boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_img);
        isVisible = true;
        String imagePath = getIntent().getStringExtra("imagePath");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // An empty path skips decoding, so it ends in the same toast as a null decode result.
            bitmap = BitmapUtil.decodeScaledFile(imagePath, 770, 1024);
        }
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.show_img_iv)).setImageBitmap(bitmap);
        } else {
            CommonUtils.showToast(this, "图片不存在", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // This is a single boolean, not a count, so if two previews were open, destroying either
        // one clears it.
        isVisible = false;
        super.onDestroy();
    }
}
