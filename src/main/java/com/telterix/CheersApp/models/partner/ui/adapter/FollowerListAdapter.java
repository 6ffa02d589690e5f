/*
 * Fills list rows from DiscipleInfo items in one of two modes, chosen once in the constructor by
 * the listType string. Each mode inflates its own row layout and keeps that layout's views in a
 * ViewHolder stored as the row's tag. Because listType never changes after construction, a
 * recycled row always has the layout the current mode expects. In disciple mode a phone number is
 * shown masked, and a missing count is shown as 0. The SectionIndexer methods map positions to the
 * first character of each item's code.
 */
package com.telterix.CheersApp.models.partner.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleInfo;

import java.util.List;

/**
 * 徒子徒孙 和 粉丝列表 的Adapter
 */

public class FollowerListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<DiscipleInfo> items = null;
    /**
     * Only "value_followers" and "value_disciple" are handled; any other value makes getView build
     * no layout.
     */
    private String listType;

    public FollowerListAdapter(Context mContext, List<DiscipleInfo> list, String type) {
        this.context = mContext;
        this.items = list;
        this.listType = type;
    }


    @Override
    public int getCount() {
        // items must be non-null here, although getView checks for null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (items != null) {
            DiscipleInfo item = items.get(i);
            // A fresh row is inflated only when there is no recycled view; otherwise the holder
            // saved in the tag is reused.
            if (view == null) {
                if ("value_followers".equals(listType)) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.layout_followers_list_item, null);
                    holder.followerNameView = (TextView) view.findViewById(R.id.tv_followeres_name);
                    holder.followerMerchantView = (TextView) view.findViewById(R.id.tv_merchants_number);
                } else if ("value_disciple".equals(listType)) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.layout_disciple_list_item, null);
                    holder.discipleCountView = (TextView) view.findViewById(R.id.tv_lower_disciple);
                    holder.merchantCountView = (TextView) view.findViewById(R.id.tv_disciple_followers);
                    holder.hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_disciple_hidden_layout);
                    holder.nameView = (TextView) view.findViewById(R.id.tv_disciple_name);
                    holder.phoneView = (TextView) view.findViewById(R.id.tv_disciple_phone_code);
                    holder.allLayout = (LinearLayout) view.findViewById(R.id.ll_all_layout);

                }
                // The holder is stored on the view so a recycled row skips the findViewById
                // lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if ("value_followers".equals(listType)) {
                holder.followerNameView.setText(item.getName());
                // A null merchant count is shown as 0 rather than the text "null".
                if (item.getMerchantCount() == null) {
                    holder.followerMerchantView.setText("现有商户：0个");
                } else {
                    holder.followerMerchantView.setText("现有商户：" + item.getMerchantCount() + "个");
                }
            }

            if ("value_disciple".equals(listType)) {
                String  subMobile = "";
                String phone = item.getPhone();
                    if(phone!=null){
                        if(!TextUtils.isEmpty(phone)){
                            // Only 11-character numbers are masked. For example, 13812345678
                            // becomes "( 138****5678 )". Every other case clears the field so a
                            // recycled row does not keep the previous member's number.
                            if(phone.length()==11){
                                String startNum = phone.substring(0, 3);
                                String endNum = phone.substring(7,11);
                                subMobile = "( "+startNum+"****"+endNum+" )";
                                holder.phoneView.setText(subMobile);
                            }else{
                                holder.phoneView.setText("");
                            }
                        }else{
                            holder.phoneView.setText("");
                        }
                    }else{
                        holder.phoneView.setText("");
                    }
                holder.nameView.setText(item.getName());
                // A null disciple count is shown as 0, matching how the merchant count is handled.
                if (item.getDiscipleCount() == null) {
                    holder.discipleCountView.setText("下级徒弟:" + "0" + "个");
                } else {
                    holder.discipleCountView.setText("下级徒弟:" + item.getDiscipleCount() + "个");
                }
                if (item.getMerchantCount() == null) {
                    holder.merchantCountView.setText("现有商户：0个");
                } else {
                    holder.merchantCountView.setText("现有商户：" + item.getMerchantCount() + "个");
                }
            }
        }

        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character of code as an int, so code "b12" gives 98. code must be
        // non-null and non-empty.
        return items.get(position).getCode().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int idx = 0; idx < this.getCount(); idx++) {
            // The code is upper-cased before comparing, so section 66 ('B') matches code "b12".
            // The first matching position is returned, or -1 when no item matches.
            if (items.get(idx).getCode().toUpperCase().charAt(0) == section) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * 保存上下级List里面的Ui
     */
    public final static class ViewHolder {
        /**
         * Only the fields for the adapter's own list type are filled; the rest stay null.
         */
        TextView discipleCountView;
        TextView merchantCountView;
        LinearLayout hiddenLayout;
        TextView phoneView;
        TextView nameView;
        TextView followerNameView;
        TextView followerMerchantView;
        LinearLayout allLayout;
    }
}
