/*
 * Runs a full-screen landscape camera screen that shows a preview with an optional mask overlay,
 * takes one photo per button press, saves it through GalleryImageSaver and returns its uri to the
 * caller. A press starts capture through CP, which reports back through onPhotoCaptured or
 * onCaptureError, and the capturing flag blocks further presses until one of these ends the
 * attempt. Saving runs on a worker thread, and the Handler brings two messages back to the main
 * thread: one shows the processing overlay, the other returns the result and closes. The activity
 * registers itself with AppManager on create and leaves it in finish.
 */
package com.telterix.CheersApp.bases.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppManager;
import com.telterix.CheersApp.bases.cu.CM;
import com.telterix.CheersApp.bases.cu.CP;
import com.telterix.CheersApp.bases.cu.GalleryImageSaver;

/**
 * Acts as its own preview listener, so capture results arrive in the methods below.
 */
public class CA extends Activity implements CP.PreviewListener {

    private CP previewView;
    private ImageButton takePicButton;
    private int maskType;
    private CM maskView;
    private ViewStub maskStub;

    private RelativeLayout processLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppManager.getInstance().pushActivity(this);
        setContentView(R.layout.camera);
        maskStub = (ViewStub) findViewById(R.id.camera_mask_stub_import);
        // When the extra is absent the value is 65536, which is not -65536, so the mask is shown;
        // only -65536 hides it.
        maskType = getIntent().getIntExtra("needMask", 65536);
        if (maskType == -65536) {
            // The static CM.maskType is set before inflate() so it is already in place when the
            // mask view is created; both branches inflate, so maskView is set after create.
            CM.maskType = -65536;
            maskView = (CM) maskStub.inflate();
            maskView.setVisibility(View.GONE);
        } else {
            CM.maskType = maskType;
            maskView = (CM) maskStub.inflate();
            maskView.setVisibility(View.VISIBLE);
        }

        previewView = (CP) findViewById(R.id.pre_view);
        previewView.setPreviewListener(this);

        takePicButton = (ImageButton) findViewById(R.id.take_pic_btn);
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while a capture is in progress; capturing is cleared by
                // onCaptureError or by the save-finished message.
                if (!capturing) {
                    capturing = true;
                    previewView.takePicture();
                }
            }
        });

        processLayout = (RelativeLayout) findViewById(R.id.mask_process_layout2);
        // Setting a listener, even a null one, makes the overlay clickable, so while it is visible
        // it takes touches instead of the views beneath it.
        processLayout.setOnClickListener(null);

    }

    private boolean capturing = false;

    /**
     * Written by the save thread and read in the handler; it is assigned before the finish message
     * is sent, so the handler sees the saved value.
     */
    private Uri photoUri = null;

    @Override
    public void onPhotoCaptured(final byte[] data) {
        // 785: show the processing overlay
        handler.sendEmptyMessage(785);
        new Thread() {
            @Override
            public void run() {
                // Saving runs off the main thread so the overlay can draw meanwhile; the current
                // time is passed along with the photo bytes and both views.
                CA.this.photoUri = GalleryImageSaver.cropAndSaveToGallery(CA.this, System.currentTimeMillis(), data, maskView, previewView);
                // 786: photo saved, return the result
                handler.sendEmptyMessage(786);
            }
        }.start();
    }

    @Override
    public void onCaptureError(int errorCode) {
        // Codes -2, -1 and -100 show a message and allow another try; 100 allows another try
        // without a message.
        switch (errorCode) {
            case -2:
                Toast.makeText(this, R.string.camera_focus_failed, Toast.LENGTH_SHORT).show();
                capturing = false;
                break;
            case -1:
                Toast.makeText(this, R.string.camera_break_down, Toast.LENGTH_SHORT).show();
                capturing = false;
                break;
            case -100:
                Toast.makeText(this, R.string.camera_unknown_error, Toast.LENGTH_SHORT).show();
                capturing = false;
                break;
            case 100:
                capturing = false;
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 785:
                    processLayout.setVisibility(View.VISIBLE);
                    break;
                case 786:
                    // Reuses the launching intent as the result, carrying the photo uri as its
                    // data with result code 20.
                    Intent intent = getIntent();
                    intent.setData(photoUri);
                    setResult(20, intent);
                    CA.this.capturing = false;
                    processLayout.setVisibility(View.GONE);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drops the view references after clearing their drawing caches; the null checks make repeat
     * calls harmless.
     */
    public void releaseViews() {
        if (maskView != null) {
            maskView.destroyDrawingCache();
            maskView = null;
        }
        if (previewView != null) {
            previewView.destroyDrawingCache();
            previewView = null;
        }
    }

    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {
        // Only the first back event acts; repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            releaseViews();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back presses and the saved-photo path both close through here, so the activity leaves the
     * AppManager stack either way.
     */
    public void finish() {
        AppManager.getInstance().popActivity(this);
        super.finish();
    }

}
