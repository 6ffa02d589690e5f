/*
 * Draws the image through one Matrix that every gesture edits in place. A pinch multiplies it
 * around the fingers' focus point, a drag translates it only while zoomed in, and fitImage resets
 * it to a centered fit with scale 1. scale tracks the accumulated zoom so the pinch can be clamped
 * between 1 and MAX_SCALE. Both detectors see every touch, this view consumes all events, and tap
 * results go to an optional FullScreenListener.
 */
package com.telterix.CheersApp.models.agreement.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.telterix.CheersApp.models.agreement.callbacks.FullScreenListener;

/**
 * 可缩放的图片预览：双指缩放、放大后拖动；单击切换全屏，双击还原
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private FullScreenListener fullScreenListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 3, a pinch factor of 2 asks for 6, which clamps to 4, so the
				// matrix is scaled by 4/3 and the total stays at MAX_SCALE.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// GestureDetector delivers later scroll and tap events only when onDown returns
				// true.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap waits out the double-tap timeout, so a double tap never
				// also toggles full screen.
				if (fullScreenListener != null) {
					fullScreenListener.toggleFullScreen();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fitImage();
				if (fullScreenListener != null) {
					fullScreenListener.onPreviewReset();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At scale 1 the image is fitted, so drags are ignored. The distances are previous
				// position minus current, so negating them makes the image follow the finger.
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setFullScreenListener(FullScreenListener listener) {
		fullScreenListener = listener;
	}

	/**
	 * 显示图片，按控件大小居中适配
	 */
	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
		fitImage();
	}

	/** 还原为居中适配、不缩放 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Returns early before the drawable exists or layout has run. onSizeChanged calls this
		// again once the size is known, which covers setBitmap being called before layout.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio and centers the result; for example, a 2000x1000 image in
		// a 1000x1000 view is scaled by 0.5 and shifted 250 down.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// scale is measured relative to this fit, not to the image's own pixel size.
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of each gesture coming to this view, even when neither
		// detector used the event.
		return true;
	}
}
