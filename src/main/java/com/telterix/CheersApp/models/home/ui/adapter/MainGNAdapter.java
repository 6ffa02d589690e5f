/*
 * List adapter that shows MainGNInfo entries, putting each entry's content in a title view and its
 * count in a second view. The row layout id comes from the constructor, and rows reuse a
 * ViewHolder kept in the view's tag.
 */
package com.telterix.CheersApp.models.home.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.home.network.respmodel.MainGNInfo;

import java.util.List;

public class MainGNAdapter extends BaseAdapter {

	private Context context;
	private List<MainGNInfo> items;
	private int layoutId;// listitem布局文件索引
	private Handler handler;

	public MainGNAdapter(Context context, int resource, List<MainGNInfo> objects, Handler handler) {
		super();
		this.layoutId = resource;
		this.items = objects;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params while leaving the list to add the row itself.
			convertView = LayoutInflater.from(context).inflate(layoutId,parent,false);

			holder.titleView = (TextView) convertView
					.findViewById(R.id.sub_main_gn_item_title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.sub_main_gn_item_cont);

			// The holder kept in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取当前的常用功能数据
		MainGNInfo info = items.get(position);
		
		// Text is set on every call because a recycled row still shows the previous entry's
		// values.
		holder.titleView.setText(info.content);
		holder.contentView.setText(info.count);
		
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView contentView;
	}

}
