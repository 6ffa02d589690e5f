/*
 * Owns the camera for as long as its surface exists: surfaceCreated opens it and attaches the
 * preview display, surfaceChanged starts the preview, and surfaceDestroyed stops and releases it.
 * takePicture autofocuses and captures only when focusing succeeds. It then sets scaleX and scaleY
 * from the picture size against this view's size, passes the JPEG bytes to the listener and
 * restarts the preview. A listener must be set before the surface is created or a capture is
 * requested, because the error paths call it without a null check.
 */
package com.telterix.CheersApp.bases.cu;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：拍照结果与错误通过 PreviewListener 回调
 */
public class CP extends SurfaceView implements SurfaceHolder.Callback {

    public interface PreviewListener {
        void onPhotoCaptured(byte[] data);

        /**
         * -2 对焦失败，-1 相机故障，-100 未知错误，100 重置
         */
        void onCaptureError(int errorCode);
    }

    /**
     * 照片像素与预览像素之比
     */
    public float scaleX = 1;
    public float scaleY = 1;

    private Camera camera;
    private PreviewListener listener;

    public CP(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the default camera only when none is held. Camera.open throws RuntimeException when
     * the device is busy or unavailable; that case, like a null result, becomes false.
     */
    private boolean openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        return camera != null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (openCamera()) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            // A failure in setPreviewDisplay is reported as code -1.
            listener.onCaptureError(-1);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // If opening failed in surfaceCreated, camera is null and nothing starts.
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later openCamera call opens the device again.
            camera = null;
        }
    }

    public void takePicture() {
        // Reopens the camera if surfaceDestroyed released it; if that fails, error -1 is reported.
        if (!openCamera()) {
            listener.onCaptureError(-1);
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (!success) {
                        listener.onCaptureError(-2);
                        return;
                    }
                    cam.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera cam) {
                            Camera.Size size = cam.getParameters().getPictureSize();
                            if (size != null && getWidth() > 0 && getHeight() > 0) {
                                // Maps view pixels to photo pixels; for example, a 3264x2448
                                // picture on a 1088x816 view gives 3 on both axes.
                                scaleX = size.width / (float) getWidth();
                                scaleY = size.height / (float) getHeight();
                            }
                            listener.onPhotoCaptured(data);
                            // The preview stops after takePicture, so it has to be restarted here
                            // for the next shot.
                            cam.startPreview();
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            // Catches only exceptions thrown synchronously by autoFocus. Exceptions inside the
            // callbacks run later and are not caught here.
            listener.onCaptureError(-100);
        }
    }
}
