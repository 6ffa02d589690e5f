/*
 * Draws one dot per pager page, evenly spaced and centred, with the current page's dot in red.
 * bindViewPager reads the page count and position once, then follows page selections through a
 * listener.
 */
package com.telterix.CheersApp.models.wecome.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页指示点：每页一个圆点，当前页的点高亮，随ViewPager翻页变化
 */
public class IndicatorPointView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public IndicatorPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindViewPager(ViewPager pager) {
		// The count is read only here, so the adapter must be set before binding; a null adapter
		// draws no dots.
		count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		current = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		float gap = radius * 4;
		// Height 20 gives radius 10 and gap 40. With 3 dots in width 200, x is (200 - 80) / 2 =
		// 60, so the centres are at 60, 100 and 140.
		float x = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.parseColor("#FF1014") : Color.parseColor("#CCCCCC"));
			canvas.drawCircle(x + gap * i, radius, radius, paint);
		}
	}
}
