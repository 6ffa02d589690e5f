/*
 * Adapter for a notice list that can switch into a multi-select mode. Each row shows a title, a
 * time, an unread mark and a level label; when checkVisible is true, it also shows a checkbox. The
 * ticked state lives in each NoticeListVO's boxType field rather than in the row view, so a
 * recycled row can restore the right state. The constructor clears every boxType, and noticeList
 * is static, so it is shared by every instance and by any code that reads it through the class
 * name.
 */
package com.telterix.CheersApp.models.home.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private int layoutId;
	private Context context;
	/**
	 * Static, so constructing a second adapter replaces the list seen by the first.
	 */
	public static List<NoticeListVO> noticeList;
	/** 显示多选框 */
	public boolean checkVisible = false;
	/** 全选多选框终止 **/
	public boolean allChecked = false;
	public static List<NoticeListVO> selectedList = new ArrayList<NoticeListVO>();

	public NoticeListAdapter(List<NoticeListVO> noticeList, int layoutId,
			Context context) {
		this.context = context;
		this.layoutId = layoutId;
		this.noticeList = noticeList;
		// clearChecked loops over the given list, so the list passed in must not be null.
		clearChecked();

	}

	// 解决界面复用导致的类型重复:先把所有记录设置为false;然后在getview里重现之前选中的记录
	public void clearChecked() {
		// Resets every row, so a new adapter starts with nothing ticked.
		for (int i = 0; i < noticeList.size(); i++) {
			noticeList.get(i).boxType = false;
		}
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {

		return noticeList == null ? null : noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mConvertView, ViewGroup parent) {
		ViewHolder holder;
		if (mConvertView == null) {
			// View.inflate with a null root drops the layout params declared on the row's root
			// element.
			mConvertView = View.inflate(context, layoutId, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) mConvertView
					.findViewById(R.id.noti_item_box);
			holder.flagView = (TextView) mConvertView
					.findViewById(R.id.noti_item_1_flag);
			holder.timeView = (TextView) mConvertView
					.findViewById(R.id.noti_item_1_time);
			holder.titleView = (TextView) mConvertView
					.findViewById(R.id.noti_item_1_title);
			holder.msgTypeView = (TextView) mConvertView
					.findViewById(R.id.noti_item_1_msgtype);
			mConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) mConvertView.getTag();
		}

		// 根据当前的Item选择设置checkbox
		NoticeListVO notice = noticeList.get(position);

		// 编辑时，多选框显示，否则不显示
		if (checkVisible) {
			// GONE rather than INVISIBLE, so outside edit mode the row keeps no space for the box.
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		holder.titleView.setText(notice.title);
		holder.timeView.setText(notice.time);

		// Only the exact string "1" counts as read; null or any other value shows the unread mark.
		if ("1".equals(notice.isRead)) {
			holder.flagView.setText("");
		} else {
			holder.flagView.setText("未读");
		}
		// ********消息重要度********
		if ("IMPORTANT".equals(notice.level)) {
			// Only "IMPORTANT" gets the important label; any other value, null included, shows the
			// normal label.
			holder.msgTypeView.setText("重要消息");
		} else {
			holder.msgTypeView.setText("普通消息");
		}
		// 为checkbox设置监听事件
		final CheckBox checkBox = holder.checkBox;

		// The new listener must be set before setChecked below: a recycled checkbox still holds
		// the listener bound to its old position, and setChecked would otherwise fire it and write
		// the old row's boxType.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The drawable is swapped here, so the image follows the ticked state whenever the
				// checkbox changes, including changes made by setChecked below.
				if (checkBox.isChecked()) {
					noticeList.get(position).boxType = true;
					checkBox.setButtonDrawable(R.drawable.message_pressed);
				} else {
					noticeList.get(position).boxType = false;
					checkBox.setButtonDrawable(R.drawable.message_normal);
				}
			}
		});// 多选框切换监听器

		// ////////////////////////////多选框的初始状态（重走布局逻辑）//////////////////////

		// 子视图中项目的选择状态依赖记录的选中标志
		if (noticeList.get(position).boxType) {
			// Restores the ticked state from the data, not the view; for example, if row 3 was
			// ticked and its view is reused for row 10, row 10's false boxType unticks it.
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		return mConvertView;
	}

	class ViewHolder {
		private TextView flagView;// 未读标志
		private CheckBox checkBox;// 选择框
		private TextView msgTypeView;
		private TextView titleView;
		private TextView timeView;
	}

}
