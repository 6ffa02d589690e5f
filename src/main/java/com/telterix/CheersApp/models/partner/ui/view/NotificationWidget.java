/*
 * Shows a rotating one-line message ticker. setMessages installs the list and, for the first
 * non-empty list, sets up the ViewSwitcher and starts a handler loop. Each tick with what 1 shows
 * the next message and queues the following tick scrollDelay milliseconds later. The loop keeps
 * running until scrolling turns false and the queued tick is removed. The scrolling flag is shared
 * by the handler, toggleScrolling and setScrolling, and the handler runs on the looper of the
 * thread that built the widget.
 */
package com.telterix.CheersApp.models.partner.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.widget.ViewSwitcher.ViewFactory;

import com.telterix.CheersApp.R;

import java.util.List;

public class NotificationWidget extends LinearLayout implements ViewFactory {

	Context context;
	ViewSwitcher switcher;
	/**
	 * Position of the next message to show. It can be past the end after a shorter list is set,
	 * and nextIndex resets it in that case.
	 */
	int index;
	List<String> messages;
	boolean scrolling;
	/**
	 * Milliseconds between ticks while scrolling, so 10000 shows one message every ten seconds.
	 */
	int scrollDelay = 10000;
	int tickDelay = 1000;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A tick only advances while scrolling is true.
			case 1:
				if (scrolling)
					showNextMessage();
				break;
			default:
				break;
			}
		}
	};

	public NotificationWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.notificationwidget_layout, this);
		switcher = (ViewSwitcher) layout.findViewById(R.id.viewSwitcher1);
	}

	public NotificationWidget(Context context) {
		this(context, null);
	}

	public NotificationWidget(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
		// size() is called directly, so the list passed in must not be null.
		if (this.messages.size() > 0) {
			// setFactory creates the switcher's two TextViews, so this setup happens only once, on
			// the first call with messages.
			if (switcher.getChildCount() == 0) {

				switcher.setFactory(this);
				switcher.setInAnimation(AnimationUtils.loadAnimation(context,
						R.anim.notification_appear));
				switcher.setOutAnimation(AnimationUtils.loadAnimation(context,
						R.anim.notification_disappear));
			}

			// Starts the loop only from a stopped state, so repeated calls never queue a second
			// chain of ticks.
			if (!scrolling)
				toggleScrolling();
		}
	}

	@Override
	public View makeView() {
		TextView t = new TextView(context);
		t.setTextColor(Color.BLACK);
		t.setTextSize(12f);
		t.setSingleLine();
		return t;
	}

	private void toggleScrolling() {

		if (!scrolling) {
			scrolling = true;
			// Sent with no delay, so the first message appears at once and showNextMessage
			// schedules the rest.
			handler.sendEmptyMessage(1);

		} else {
			scrolling = false;
			handler.removeMessages(1);
		}
	}

	private void showNextMessage() {
		// Fills the switcher's hidden child before showNext animates it into view.
		TextView nextView = (TextView) switcher.getNextView();
		nextView.setText(messages.get(nextIndex()));
		switcher.showNext();
		handler.sendEmptyMessageDelayed(1, scrollDelay);
	}

	private int nextIndex() {
		// Checking before the increment wraps the index: with three messages it returns 0, 1, 2,
		// then 0 again. An index left past the end of a shorter new list also restarts at 0.
		if (index >= messages.size())
			index = 0;
		return index++;
	}

	/**
	 * Turning scrolling off also removes the queued tick. Turning it on posts none.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!scrolling) {
			handler.removeMessages(1);
		}
	}

	/**
	 * A widget taken off the screen stops, so no queued tick keeps it alive; setMessages starts it
	 * again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setScrolling(false);
	}
}
