/*
 * A pull-to-refresh layout that stops intercepting a gesture once it has moved farther sideways
 * than up or down, so horizontally scrolling children keep the touch. Movement is summed per
 * gesture from ACTION_DOWN, and every other case falls back to SwipeRefreshLayout's own decision.
 */
package com.telterix.CheersApp.models.home.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向滑动距离大于纵向时不拦截触摸事件的下拉刷新布局
 **/
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action){
            case  MotionEvent.ACTION_DOWN:
                // The totals reset on each down, so only the current gesture counts.
                totalDy = totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion adds up. Moves of (10, 4)
                // then (-6, 2) give totalDx 16 and totalDy 6, so the layout does not intercept.
                totalDx += Math.abs(curX-lastX);
                totalDy += Math.abs(curY-lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx>totalDy){
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
