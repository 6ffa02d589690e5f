/*
 * ListView adapter over the caller's list of RespLowerPeopleDataModel rows. getView inflates a row
 * layout only when no view is recycled and caches its four TextViews in a ViewHolder tag. It then
 * fills those views from the row at the given position, using fixed text where a field is empty.
 */
package com.telterix.CheersApp.models.personalcenter.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.RespLowerPeopleDataModel;

import java.util.List;

public class LowerPeopleAdapter extends BaseAdapter {

	private Context context;
	private List<RespLowerPeopleDataModel> items;

	public LowerPeopleAdapter(Context context, List<RespLowerPeopleDataModel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever rows before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means no recycled row is available. Otherwise the tag set below
		// already holds the cached views.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lowerpeople_item_layout, parent, false);
			mViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_lower_people_name);
			mViewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_lower_people_phone);
			mViewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_lower_people_number);
			mViewHolder.merchantsView = (TextView) convertView.findViewById(R.id.tv_lower_people_merchants);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty treats null and an empty string the same way, so both show the
		// placeholder instead of a name.
		if (TextUtils.isEmpty(items.get(position).getRecommender_name())) {
			mViewHolder.nameView.setText("(未实名认证)");
		} else {
			mViewHolder.nameView.setText(items.get(position).getRecommender_name());
		}
		mViewHolder.phoneView.setText("Tel:" + items.get(position).getPhone_no());
		// Both counts show 0 when null or empty, and any other string is shown as it is, without
		// numeric parsing.
		if (TextUtils.isEmpty(items.get(position).getSubcount())) {
			mViewHolder.numberView.setText("0");
		} else {
			mViewHolder.numberView.setText(items.get(position).getSubcount());
		}
		if (TextUtils.isEmpty(items.get(position).getCustomercount())) {
			mViewHolder.merchantsView.setText("0");
		} else {
			mViewHolder.merchantsView.setText(items.get(position).getCustomercount());
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView nameView;
		private TextView phoneView;
		private TextView numberView;
		private TextView merchantsView;
	}

}
