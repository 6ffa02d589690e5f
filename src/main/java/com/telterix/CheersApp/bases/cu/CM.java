/*
 * Darkens the whole view except a centered rectangle and outlines that rectangle in green. rect is
 * recomputed on every resize. onDraw paints four translucent bands around rect instead of one full
 * layer, so the hole stays fully transparent.
 */
package com.telterix.CheersApp.bases.cu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拍照遮罩：半透明背景，中间留出取景框 rect（预览坐标），拍照后按它裁剪
 */
public class CM extends View {

    /**
     * -65536 为普通拍照（不裁剪），其他值为带遮罩的识别拍照
     */
    public static int maskType;

    public Rect rect = new Rect();

    private Paint paint = new Paint();

    public CM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 取景框：宽80%，高20%，居中
        rect.set(w / 10, h * 2 / 5, w * 9 / 10, h * 3 / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 0x99 (153 of 255) makes the black about 60% opaque.
        paint.setColor(0x99000000);
        // Top band, bottom band, then left and right bands limited to rect's height, so no area is
        // painted twice.
        canvas.drawRect(0, 0, w, rect.top, paint);
        canvas.drawRect(0, rect.bottom, w, h, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(rect, paint);
    }
}
