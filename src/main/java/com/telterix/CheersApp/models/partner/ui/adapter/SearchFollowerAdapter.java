/*
 * Shows search results as rows of name, masked phone, disciple count and merchant count, using a
 * single row layout whose views are cached in a ViewHolder tag. listType decides whether the phone
 * field is visible. setItems swaps in a new list and addItems appends to the current one; both
 * then call notifyDataSetChanged so the list redraws. The held list is shared with whoever passed
 * it in, so changes made here show up in the caller's list.
 */
package com.telterix.CheersApp.models.partner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleInfo;

import java.util.List;

public class SearchFollowerAdapter extends BaseAdapter {

    /**
     * "serarch_disciple" shows the phone field and "serarch_followers" hides it. Any other value
     * leaves the field's visibility as the view already had it.
     */
    private String listType = "";
    private Context context;
    private List<DiscipleInfo> items;

    public SearchFollowerAdapter(Context context, List<DiscipleInfo> items, String type) {
        this.context = context;
        this.items = items;
        listType = type;
    }

    /**
     * The current list is emptied before a different one replaces it. A caller still holding the
     * old list sees it cleared; the list already held is kept as it is.
     */
    public void setItems(List<DiscipleInfo> items) {
        if (this.items != items) this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<DiscipleInfo> items){
        // Appends to the list currently held, which is the caller's own object. Both the held list
        // and the argument must be non-null.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_serarch_followers_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_serarch_name);
            holder.phoneView = (TextView) view.findViewById(R.id.tv_serarch_phone_code);
            holder.discipleCountView = (TextView) view.findViewById(R.id.tv_serarch_discipe_number);
            holder.merchantCountView = (TextView) view.findViewById(R.id.tv_serarch_merchants_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Visibility is set on every bind, because a recycled row may come from a different state.
        if("serarch_disciple".equals(listType)){
            holder.phoneView.setVisibility(View.VISIBLE);
        }else if("serarch_followers".equals(listType)){
            holder.phoneView.setVisibility(View.GONE);
        }
        // phone must be non-null with at least 11 characters. Characters 0–2 and 7–10 are kept, so
        // 13812345678 shows as 138****5678. The mask is set even while the field is hidden.
        String phone = items.get(i).getPhone();
        String startNum = phone.substring(0, 3);
        String endNum = phone.substring(7,11);
        holder.nameView.setText(items.get(i).getName());
        holder.phoneView.setText(startNum+"****"+endNum);
        // String concatenation turns a null count into the text "null" here, unlike
        // FollowerListAdapter, which shows 0.
        holder.discipleCountView.setText("下级徒子徒孙:" + items.get(i).getDiscipleCount() + "个");
        holder.merchantCountView.setText("现有商户:" + items.get(i).getMerchantCount() + "个");
        return view;
    }


    /**
     * 保存搜索结果列表Item里面的Ui
     */
    public final static class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView discipleCountView;
        TextView merchantCountView;
    }
}
