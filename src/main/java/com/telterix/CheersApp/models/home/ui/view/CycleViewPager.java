/*
 * Makes a ViewPager wrap around. setAdapter wraps the given adapter so that it reports two extra
 * end pages and maps each outer position to a data position, then starts on outer page 1. A
 * listener added in the constructor waits for scrolling to stop on either end copy and then jumps,
 * without animation, to the matching real page.
 */
package com.telterix.CheersApp.models.home.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限循环的ViewPager：n 个页面前后各加一个复制页，位置 1..n 对应数据 0..n-1，
 * 滑到 0 或 n+1 停下后无动画跳到 n 或 1。
 */
public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				PagerAdapter adapter = getAdapter();
				if (state != SCROLL_STATE_IDLE || adapter == null) {
					return;
				}
				// With 3 data pages the outer count is 5, so last is 4: resting on 0 jumps to 3,
				// and resting on 4 jumps to 1.
				int last = adapter.getCount() - 1;
				if (getCurrentItem() == 0) {
					setCurrentItem(last - 1, false);
				} else if (getCurrentItem() == last) {
					setCurrentItem(1, false);
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter == null ? null : new CyclePagerAdapter(adapter));
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(1, false);
		}
	}

	/**
	 * 把外层位置换算成数据位置后交给原适配器
	 */
	private static class CyclePagerAdapter extends PagerAdapter {
		private PagerAdapter adapter;

		CyclePagerAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		private int realPosition(int position) {
			int count = adapter.getCount();
			// Adding count keeps the value non-negative at position 0. With 3 pages, position 0
			// gives 2 and position 4 gives 0.
			return (position - 1 + count) % count;
		}

		@Override
		public int getCount() {
			int count = adapter.getCount();
			// An empty adapter stays empty, so realPosition, which divides by count, never runs
			// with zero.
			return count > 0 ? count + 2 : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, realPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, realPosition(position), object);
		}
	}
}
