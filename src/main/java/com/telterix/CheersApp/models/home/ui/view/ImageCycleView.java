/*
 * Shows a horizontally paged banner of ads with one dot indicator per ad, advancing one page every
 * 3000 ms. setImageData builds the dots and hands the ads to an inner adapter. The adapter takes
 * views from a small recycle pool and lets the caller's CycleCallback load each image and handle
 * clicks. Auto-advance uses a single Handler runnable that does not repost itself: the next tick
 * is scheduled again when the pager returns to idle or a touch ends, and any other touch action
 * cancels it. currentPosition is shared between the runnable and the page listener, so both agree
 * on the shown page.
 */
package com.telterix.CheersApp.models.home.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.home.network.respmodel.ADInfo;

import java.util.ArrayList;

/**
 * Description: 无限广告轮播条
 */
public class ImageCycleView extends LinearLayout {
	private Context context;
	private float density;

	/** 轮播视图区域 */
	private CyclePagerAdapter adapter;
	private CycleViewPager viewPager = null;
	/** 轮播指示点区域 */
	private ImageView indicatorView = null;
	private ViewGroup indicatorGroup;
	// 圆点图片
	 private ImageView[] indicators = null;
	/**
	 * Pager position of the current page, counted from 1. The runnable keeps it in
	 * 1..indicators.length, and onPageSelected updates it after swipes.
	 */
	private int currentPosition = 1;
	 
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (null != indicators) {
				// Pre-increment, then wrap: with 3 dots the positions go 1, 2, 3, then 4 equals
				// length + 1 and resets to 1.
				if (++currentPosition == indicators.length + 1) {
					currentPosition = 1;
				}
				// Nothing reposts here. The loop relies on the pager reaching SCROLL_STATE_IDLE
				// afterwards, where onPageScrollStateChanged calls startAutoPlay.
				viewPager.setCurrentItem(currentPosition);
			}
		}
	};

	public ImageCycleView(Context context) {
		super(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_banner_content, this);
		viewPager = (CycleViewPager) findViewById(R.id.pager_banner);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Returning false leaves the event to the pager, so swiping still works. A finger lifting
		// restarts the 3000 ms countdown, and every other action, such as down or move, cancels
		// the pending tick.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startAutoPlay();
					break;
				default:
					stopAutoPlay();
					break;
				}
				return false;
			}
		});
		
		//设置圆点指示图标组所在的布局
		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}
	
	/**
	 * 装填图片数据 mADInfoList：广告数据
	 * callback：图片加载与点击回调
	 */
	public void setImageData(ArrayList<ADInfo> mADInfoList, final CycleCallback callback) {
		// Old dots are removed first, so repeated calls replace the dots rather than append to
		// them, and the array is sized to the new ad count.
		indicatorGroup.removeAllViews();
		int size = mADInfoList.size();
		indicators = new ImageView[size];
		for (int i = 0; i < size; i++) {
			indicatorView = new ImageView(context);
			
			int w = (int) (20 * density + 0.5f);
			int h = (int) (5 * density + 0.5f);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(3, 0, 3, 0);
			indicatorView.setLayoutParams(lp);
			indicators[i] = indicatorView;
			// Only the first dot starts highlighted, matching the first ad; onPageSelected moves
			// the highlight afterwards.
			if (i == 0) {
				//指示当前页，圆点默认指向第一张图
				indicators[i]
						.setBackgroundResource(R.drawable.icon_point_pre);
			} else {
				indicators[i]
						.setBackgroundResource(R.drawable.icon_point);
					}
			indicatorGroup.addView(indicators[i]);
		}
		//为viewPager加载图片资源
		adapter = new CyclePagerAdapter(context, mADInfoList, callback);
		viewPager.setAdapter(adapter);
		// Autoplay starts right away, so the first advance comes 3000 ms after the data is set.
		startAutoPlay();
	}
	 
	public void startPlay() {
		startAutoPlay();
	}
	
	public void stopPlay() {
		stopAutoPlay();
	}

	 /** 开始轮播(手动控制自动轮播与否，便于资源控制) */
	private void startAutoPlay() {
		// Removing any pending runnable first keeps at most one tick queued, so repeated calls
		// reset the 3000 ms delay instead of stacking advances.
		stopAutoPlay();
        handler.postDelayed(runnable, 3000);
	    }
	
	/** 停止轮播(手动控制自动轮播与否，便于资源控制) */
	private void stopAutoPlay() {
		handler.removeCallbacks(runnable);
	    }

	 /**
	 * 填充ViewPager页面的适配器
	 *
	  */
	private class CyclePagerAdapter extends PagerAdapter {

	    private Context context;
	        private ArrayList<ADInfo> ads = new ArrayList<>();
	        /**
	         * Pool of ImageViews removed from the pager, which instantiateItem reuses before
	         * creating new ones.
	         */
	        private ArrayList<ImageView> recycledViews;

	        private CycleCallback callback;

	    public CyclePagerAdapter(Context context, ArrayList<ADInfo> ads, CycleCallback callback) {
			this.context = context;
	        this.ads = ads;
	        this.callback = callback;
	        this.recycledViews = new ArrayList<>();
		}
		
	    @Override
		public int getCount() {
			return ads.size();
		}
		
	    @Override
		public boolean isViewFromObject(View arg0, Object arg1) {
	        return arg0 == arg1;
		}
		
	    @Override
		public Object instantiateItem(ViewGroup container, final int position) {
	        // The link URL serves as the image address: it is stored as the view's tag and passed
	        // to loadImage.
	        String imageUrl = ads.get(position).getLinkUrl();
	        ImageView imageView;
	        if (recycledViews.isEmpty()) {
	            imageView = new ImageView(context);
	            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        } else {
	            // A reused view gets a fresh click listener and tag below, so it reports its new
	            // position rather than the one it last showed.
	            imageView = recycledViews.remove(0);
	        }
	        imageView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                callback.onItemClick(ads.get(position), position, v);
	            }
	        });
	        imageView.setTag(imageUrl);
	        container.addView(imageView);

	        callback.loadImage(imageUrl, imageView);

	        return imageView;
	    }

	    @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            ImageView imageView = (ImageView) object;
	            container.removeView(imageView);
	            // The removed view goes into the pool, so the next instantiateItem can reuse it
	            // instead of allocating one.
	            recycledViews.add(imageView);
		}
	 }

	 public interface CycleCallback {
		/**
		 *
		 * 加载图片资源
		 *
		 * @param imageURL
		 * @param imageView
		 */
		void loadImage(String imageURL, ImageView imageView);

		/**
		 *
		 * 点击事件
		 *
		 * @param info
		 * @param position
		 * @param imageView
		 */
		void onItemClick(ADInfo info, int position, View imageView);

	    }
	
	/**
	 * Restarts autoplay when a scroll settles, and moves the highlighted dot when a page is
	 * selected.
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override  
	    public void onPageScrollStateChanged(int state) {  
	        switch (state){ 
	            case ViewPager.SCROLL_STATE_DRAGGING://手势滑动，空闲中  
	                break;
	            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中  
	                break;  
	            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕  
	            	// Reaching idle after a drag or an automatic advance schedules the next tick.
	            	startAutoPlay();
	                break;  
	        }
	    }
			
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
		
        @Override
        public void onPageSelected(int pos) {
            // Positions 0 and length + 1 return early without touching currentPosition or the
            // dots. Otherwise pager position maps to dot index pos - 1: with 3 dots, pos 2
            // highlights dot 1 and resets dots 0 and 2.
            if (pos == 0 || pos == indicators.length + 1) return;
            currentPosition = pos;
            pos -= 1;
            // 设置当前页所在的圆点图 为选中图
            indicators[pos].setBackgroundResource(R.drawable.icon_point_pre);
            for (int i = 0; i < indicators.length; i++) {
                if (pos != i) {
                    // 设置其他的圆点图为未选中图
                    indicators[i].setBackgroundResource(R.drawable.icon_point);
                }
            }
	    }
	 }

}
