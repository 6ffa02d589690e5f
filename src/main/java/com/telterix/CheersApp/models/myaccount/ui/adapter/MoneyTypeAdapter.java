/*
 * Lists dictionary entries by name and reports the id of a tapped entry to one registered
 * listener. The adapter keeps the caller's list and indexes into it directly, so getCount, getView
 * and the click handler all see later changes to that list.
 */
package com.telterix.CheersApp.models.myaccount.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMoneyTypeDataModel;

import java.util.List;

public class MoneyTypeAdapter extends BaseAdapter {
    private Context context;
    private List<RespMoneyTypeDataModel> moneyTypes;
    /**
     * Each row's click handler calls this directly, so it must be set through
     * setOnMoneyTypeSelectedListener before any row can be tapped.
     */
    private OnMoneyTypeSelectedListener listener;

    public MoneyTypeAdapter(Context context, List<RespMoneyTypeDataModel> moneyTypes) {
        this.context = context;
        this.moneyTypes = moneyTypes;
    }

    @Override
    public int getCount() {
        return moneyTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return moneyTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MoneyTypeViewHolder moneyTypeViewHolder;
        // New rows are inflated and their child views cached in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (view == null) {
            moneyTypeViewHolder = new MoneyTypeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dialog_cash_item, parent, false);
            moneyTypeViewHolder.nameView = (TextView) view.findViewById(R.id.btn_money_type_name);
            moneyTypeViewHolder.layout= (LinearLayout) view.findViewById(R.id.ll_dialog_item_layout);
            view.setTag(moneyTypeViewHolder);
        } else {
            moneyTypeViewHolder = (MoneyTypeViewHolder) view.getTag();
        }

        moneyTypeViewHolder.nameView.setText(moneyTypes.get(position).getDictName());

        // Rebound on every call so the captured position matches the row currently shown. The
        // listener receives the entry's dictId, not its name or position.
        moneyTypeViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("fk","132");
                listener.onMoneyTypeSelected(moneyTypes.get(position).getDictId());
            }
        });

        return view;
    }

    private class MoneyTypeViewHolder {
        private TextView nameView;
        private LinearLayout layout;
    }

    public void setOnMoneyTypeSelectedListener(OnMoneyTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the id of the tapped entry. Only one listener is held at a time, and
     * setting a new one replaces the last.
     */
    public interface OnMoneyTypeSelectedListener {
        void onMoneyTypeSelected(String moneyTypeId);
    }
}
