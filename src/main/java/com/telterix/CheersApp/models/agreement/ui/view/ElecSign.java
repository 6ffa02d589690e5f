/*
 * A custom view that records finger strokes into an off-screen transparent bitmap over a white
 * background, with a hint text drawn beneath them. The bitmap is created on the first onDraw,
 * using the size from onMeasure. Touch down, move and up build a smoothed Path: it is shown live
 * while drawing and copied into the bitmap when the finger lifts. Move points widen a bounding box
 * that exportBitmap uses to crop, and they mark hintHit when they land inside the sign hint's text
 * box. clear and loadSignature reset these flags and the box.
 */
package com.telterix.CheersApp.models.agreement.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telterix.CheersApp.R;

/**
 * 自定义的手写签名类
 */
public class ElecSign extends View {
	public static boolean sSignEnabled = false;

	private Context context;
	private boolean cropEnabled = true; // 是否对生成的图片使用裁边功能，有些情况下不需要
	private boolean hintHit = false; // 水印被命中，即绘制在水印之上
	private boolean drawn = false; // 是否绘制过
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Bounding box of stroke move points. A value of 0 means not set yet, and clear sets all four
	 * back to 0.
	 */
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private float density;
	private Paint strokePaint;
	private Paint bitmapPaint;
	private Path strokePath;
	private Bitmap signBitmap;
	private Canvas signCanvas;
	private float lastX;
	private float lastY;
	/**
	 * True until the first touch-down, which calls clear once. Nothing shown here sets it back to
	 * true.
	 */
	private boolean firstStroke = true;
	private String hintText;
	private int hintTextSize;
	private TextPaint hintPaint;

	private String signHint;
	private TextPaint signTextPaint = null;
	/**
	 * Position and size of signHint. They are computed once in initSignature, so they match the
	 * hint that was set before the first draw.
	 */
	private float textX;
	private float textY;
	private float textHeight;
	private float textWidth;

	public ElecSign(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Reads esHintView attributes by index: 0 to 2 are the styled hint's text, colour and size,
	 * and 3 to 5 are the sign hint's. Sizes that are zero or less fall back to 40 and 20 px.
	 */
	public ElecSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		density = dm.density;

		TypedArray array = context
				.obtainStyledAttributes(attrs, R.styleable.esHintView);
		CharSequence text = array.getString(0);
		hintText = text == null ? "" : text.toString();
		hintPaint = new TextPaint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(array.getColor(1, 0xFFFEFEFE));
		hintTextSize = array.getDimensionPixelOffset(2, 40);
		if (hintTextSize > 0) {
			hintPaint.setTextSize(hintTextSize);
		} else {
			hintPaint.setTextSize(40);
		}

		CharSequence signHintText = array.getString(3);
		signHint = signHintText == null ? "" : signHintText.toString();
		signTextPaint = new TextPaint();
		signTextPaint.setAntiAlias(true); // 消除锯齿
		signTextPaint.setColor(array.getColor(4, 0xffffffff)); // 设置颜色为白色
		int size = array.getDimensionPixelOffset(5, 20);
		if (size > 0) {
			signTextPaint.setTextSize(size); // 设置字体大小
		} else {
			signTextPaint.setTextSize(20); // 设置字体大小
		}
		array.recycle();
	}

	public boolean isDrawn() {
		return drawn;
	}

	/**
	 * 设置签名提示文字
	 */
	public void setSignHint(String hint) {
		signHint = hint;
	}

	/**
	 * 签名是否命中了水印
	 */
	public boolean isHintHit() {
		return hintHit;
	}

	/**
	 * 初始化签名板配置
	 */
	private void initSignature(Context context) {
		// The bitmap takes its size from the last onMeasure, so the view must be measured before
		// its first draw.
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true); // 抗锯齿
		strokePaint.setDither(true); // 抗抖动
		strokePaint.setColor(getResources().getColor(R.color.black));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(5);

		signBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		signCanvas = new Canvas(signBitmap);
		signCanvas.drawARGB(0, 0, 0, 0);

		strokePath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		Rect textRect = new Rect();
		signTextPaint.getTextBounds(signHint, 0, signHint.length(), textRect);
		textHeight = textRect.height();
		textWidth = textRect.width();
		// Centres the sign hint horizontally, with its baseline at half height. For example, a 600
		// px wide canvas and 200 px of text give textX 200.
		textX = (canvasWidth - textWidth) / 2;
		textY = canvasHeight / 2;

		// A non-empty styled hint text is drawn instead of the sign hint. Either way, clear later
		// redraws only the sign hint.
		if (!TextUtils.isEmpty(hintText)) {
			Rect rect = new Rect();
			hintPaint.getTextBounds(hintText, 0, hintText.length(), rect);
			float x = (canvasWidth - rect.width()) / 2;
			float y = canvasHeight / 2;
			signCanvas.drawText(hintText, x, y, hintPaint);
		} else if (!TextUtils.isEmpty(signHint)) {
			signCanvas.drawText(signHint, textX, textY, signTextPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		super.onSizeChanged(w, h, old_w, old_h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Creating the bitmap lazily here ensures that onMeasure has already set canvasWidth and
		// canvasHeight.
		if (signBitmap == null) {
			initSignature(context);
		}
		// Draws in three layers: a white fill, the committed strokes, then the stroke still being
		// drawn.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(signBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(strokePath, strokePaint);
	}

	/**
	 * 起笔
	 */
	private void startStroke(float x, float y) {
		if (firstStroke) {
			firstStroke = false;
			clear();
		}
		strokePath.reset();
		strokePath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * 笔划延续
	 */
	private void continueStroke(float x, float y) {
		updateBounds(x, y);
		checkHintHit(x, y);
		// 绘制路径
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
		drawn = true;
	}

	/**
	 * 检测手写路径是否经过系统提示的手写合同号，是则认为命中
	 */
	private void checkHintHit(float x, float y) {
		// 默认提示的命中判定
		if (textX < x && x < textWidth + textX && textY - textHeight < y
				&& y < textY) {
			hintHit = true;
		}
	}

	/**
	 * 更新笔划边界值
	 */
	private void updateBounds(float x, float y) {
		// Because 0 means unset, a point at coordinate 0 is replaced by the next one. For example,
		// minX 0 then x 50 gives 50, and a later x 30 gives 30. Touch-down points are not counted.
		minX = minX == 0 ? x : minX > x ? x : minX;
		maxX = maxX == 0 ? x : maxX < x ? x : maxX;
		minY = minY == 0 ? y : minY > y ? y : minY;
		maxY = maxY == 0 ? y : maxY < y ? y : maxY;
	}

	/**
	 * 关闭笔划，将当前编辑内容绘制到画布上
	 */
	private void endStroke() {
		// Extends the path from the last curve midpoint to the last accepted point. It then
		// commits the path to the bitmap and empties it, so onDraw stops drawing it separately.
		strokePath.lineTo(lastX, lastY);
		signCanvas.drawPath(strokePath, strokePaint);
		strokePath.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(); // 获取手指点击的坐标位置
		float y = event.getY();

		switch (event.getAction()) {
			// 手指压下屏幕
			case MotionEvent.ACTION_DOWN:
				// 触发重绘
				startStroke(x, y);
				invalidate();
				break;
			// 手指在屏幕上移动改变位置
			case MotionEvent.ACTION_MOVE:
				// 触发重绘
				continueStroke(x, y);
				invalidate();
				break;
			// 手指离开屏幕
			case MotionEvent.ACTION_UP:
				// 重绘完成
				endStroke();
				invalidate();
				break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		canvasWidth = measureWidth(widthMeasureSpec);
		canvasHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(canvasWidth, canvasHeight);
	}

	/**
	 * 获取控件的宽度
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Without an exact spec, the current width is used, and that is 0 before the first layout.
		int result = specMode == MeasureSpec.EXACTLY ? specSize : super.getWidth();
		return result;
	}

	/**
	 * 获取控件的高度
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specMode == MeasureSpec.EXACTLY ? specSize : super.getHeight();
		return result;
	}

	/**
	 * 导出签名位图，autoCrop 为 true 且裁边开启时按笔划范围裁切
	 * 
	 * @return 签名位图，绘图缓存为空时返回null
	 */
	public Bitmap exportBitmap(boolean autoCrop) {
		// We need to make sure it's ready to set up drawing cache
		clearFocus();
		setPressed(false);

		boolean willNotCache = willNotCacheDrawing();
		setWillNotCacheDrawing(false);

		// A cache built with another background colour is destroyed so that it is rebuilt with the
		// transparent colour.
		int colorBackup = getDrawingCacheBackgroundColor();
		setDrawingCacheBackgroundColor(0);

		if (colorBackup != 0) {
			destroyDrawingCache();
		}
		buildDrawingCache();
		Bitmap cacheBmp = getDrawingCache();

		Bitmap bmp = null;
		if (cacheBmp == null) {
			bmp = null;
		} else {
			if (!autoCrop || !cropEnabled) {
				bmp = Bitmap.createBitmap(cacheBmp);
			} else {
				// The crop origin is the box minimum minus 5 px, kept between 0 and the canvas
				// size. For example, minX 100 and minY 50 give left 95 and top 45.
				int left = (int) minX - 5 > 0 ? (int) minX - 5 : 0;
				if (left > canvasWidth) {
					left = canvasWidth;
				}
				int top = (int) minY - 5 > 0 ? (int) minY - 5 : 0;
				if (top > canvasHeight) {
					top = canvasHeight;
				}
				// The stroke box plus 5 px on each side is cut out of the view, kept inside the
				// canvas. For example, minX 100 and maxX 300 give dw 210.
				int dw = (int) (maxX - minX) + 10;
				if (dw > canvasWidth - left) {
					dw = canvasWidth - left;
				}
				// Same as the width. For example, minY 50 and maxY 150 give dh 110, capped so the
				// crop stays inside the canvas.
				int dh = (int) (maxY - minY) + 10;
				if (dh > canvasHeight - top) {
					dh = canvasHeight - top;
				}
				bmp = Bitmap.createBitmap(cacheBmp, left, top, dw, dh);
			}
			// The cache settings are restored only on this path, after the copy has been made.
			destroyDrawingCache();
			setWillNotCacheDrawing(willNotCache);
			setDrawingCacheBackgroundColor(colorBackup);
		}
		return bmp;
	}

	/**
	 * 清除签名
	 */
	public void clear() {
		// Re-enables cropping, clears both flags and the bounding box, erases the bitmap with
		// CLEAR mode and redraws the sign hint at its stored position. signCanvas must already
		// exist, so this works only after the first draw.
		drawn = false;
		cropEnabled = true;
		hintHit = false;
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		signCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		if (!TextUtils.isEmpty(signHint)) {
			signCanvas.drawText(signHint, textX, textY, signTextPaint);
		}
		invalidate();
	}

	/**
	 * 加载签名，由于加载的签名范围未知，该方法将禁用裁边模式
	 */
	public void loadSignature(Bitmap bitmap) {
		// The loaded bitmap is stretched over the whole canvas, and drawn and hintHit are both set
		// true. A null bitmap leaves an empty pad with cropping turned off.
		clear();
		cropEnabled = false;
		if (bitmap != null) {
			drawn = true;
			hintHit = true;
			Rect dst = new Rect(0, 0, canvasWidth, canvasHeight);
			signCanvas.drawBitmap(bitmap, null, dst, null);
		}
	}

}
