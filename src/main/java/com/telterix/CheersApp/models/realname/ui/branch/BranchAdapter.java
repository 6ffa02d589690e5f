/*
 * Supplies one text row per BranchVo to a list-style widget, showing each branch's bankBranchName.
 * Rows are inflated once and then recycled, with a ViewHolder tag caching the text view so later
 * binds skip the lookup.
 */
package com.telterix.CheersApp.models.realname.ui.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.realname.data.entity.BranchVo;

import java.util.ArrayList;
import java.util.List;

public class BranchAdapter extends BaseAdapter {

	private List<BranchVo> branches = new ArrayList<BranchVo>();

	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up once the widget
	 * is told the data changed.
	 */
	public BranchAdapter(Context context,List<BranchVo> branches){
		 this.inflater = LayoutInflater.from(context);
		 this.branches = branches;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested and getView never indexes it.
		return branches != null ? branches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item, null);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.tvData);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		BranchVo branch = branches.get(position);
		AppConfig.logInfo("branch.bankBranchName===="+branch.bankBranchName);
		mHolder.nameView.setText(branch.bankBranchName);
		return convertView;
	}

	/**
	 * Holds the row's text view so each bind reaches it through the view's tag.
	 */
	class ViewHolder {
		TextView nameView;
	}

}
