/*
 * Renders account records as list rows. Each row gets a title picked from its business code, the
 * date part of its time and a signed, colored amount. getView first calls bindItemType, which
 * writes the shared titleText field, and then reads titleText back, so these two steps must stay
 * in that order. Tapping a row with one of the two withdrawal codes opens WithdrawalProgressAty
 * with the record's ids and time.
 */
package com.telterix.CheersApp.models.myaccount.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespAccountModel;
import com.telterix.CheersApp.models.myaccount.ui.activity.WithdrawalProgressAty;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored, not copied. getCount and getView index into it directly, so
     * changes to it appear after notifyDataSetChanged.
     */
    private List<RespAccountModel> accountList;
    private boolean isWithdrawal=false;

    /**
     * Scratch value that bindItemType writes and getView reads for the same row; it means nothing
     * between calls.
     */
    private String titleText="";

    /**
     * Bundle keys for the extras passed to the progress screen when a withdrawal row is tapped.
     */
    public static String transTimeKey="transtime";
    public static String requestIdKey="requestId";
    public static String remitPaymentIdKey="remitPaymentId";

    public AccountListAdapter(Context context,List<RespAccountModel> accountList){
        this.context=context;
        this.accountList=accountList;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AccountViewHolder accountViewHolder;

        // A recycled row already carries its AccountViewHolder as its tag, so child views are
        // looked up only when a new row is inflated.
        if (view==null){
            accountViewHolder=new AccountViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.layout_myaccount_item,parent,false);
            accountViewHolder.titleView=(TextView)view.findViewById(R.id.tv_account_titile);
            accountViewHolder.timeView=(TextView)view.findViewById(R.id.tv_account_time);
            accountViewHolder.amountView=(TextView)view.findViewById(R.id.tv_account_money);
            accountViewHolder.detailsView=(TextView)view.findViewById(R.id.tv_account_show_details);
            accountViewHolder.contentLayout=(LinearLayout)view.findViewById(R.id.ll_to_view);
            view.setTag(accountViewHolder);
        }else{
            accountViewHolder=(AccountViewHolder)view.getTag();
        }

        // Also hides or shows the details label. A code not listed gets an empty title.
        bindItemType(position,accountViewHolder);

        accountViewHolder.titleView.setText(titleText);

        //最多显示时间的前10个字符（日期部分）
        if (accountList.get(position).getTransTime().length()>=10){
            accountViewHolder.timeView.setText(accountList.get(position).getTransTime().substring(0,10));
        }else accountViewHolder.timeView.setText(accountList.get(position).getTransTime().substring(0,accountList.get(position).getTransTime().length()));

        //根据金额符号来判断颜色并显示
        if ("PLUS".equals(accountList.get(position).getSymbol())){
            String amount="+ "+accountList.get(position).getTransAmount();
            accountViewHolder.amountView.setText(amount);
            accountViewHolder.amountView.setTextColor(Color.parseColor("#ff5865"));
        }else if ("SUBTRACT".equals(accountList.get(position).getSymbol())){
            String amount="- "+accountList.get(position).getTransAmount();
            accountViewHolder.amountView.setText(amount);
            accountViewHolder.amountView.setTextColor(Color.parseColor("#57C643"));
        }

        // Each call sets a new listener that replaces the old one, so a recycled row reacts for
        // its current position, not the one it was first built for.
        accountViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two codes open the progress screen, and tapping any other row does
                // nothing. They are the same codes for which bindItemType shows the details label.
                if ("RECMDR_COMM_DEBIT".equals(accountList.get(position).getBussinessCode())
                || "RET_LFUB".equals(accountList.get(position).getBussinessCode())){
                    Intent intent=new Intent(context,WithdrawalProgressAty.class);
                    Bundle bundle=new Bundle();
                    bundle.putString(remitPaymentIdKey,accountList.get(position).getRemitPaymentId());
                    bundle.putString(requestIdKey,accountList.get(position).getRequestId());
                    bundle.putString(transTimeKey,accountList.get(position).getTransTime());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Sets the details label to GONE first, because a recycled row may have shown it for an
     * earlier withdrawal record. Seven pairs of codes each share a title, and three codes have
     * titles of their own.
     */
    private void bindItemType(int position,AccountViewHolder accountViewHolder){

        accountViewHolder.detailsView.setVisibility(View.GONE);

        // A switch on a string matches by equals, so codes are case-sensitive and must match
        // exactly.
        switch (accountList.get(position).getBussinessCode()){
            case "RECMDR_COMM_DEBIT":
            case "RET_LFUB":
                titleText="提现";
                accountViewHolder.detailsView.setVisibility(View.VISIBLE);
                isWithdrawal=true;
                break;
            case "RECMDR_RECMDR_COMM_CREDIT":
            case "RET_LFUB_PROM":
                titleText="推广分润";
                isWithdrawal=false;
                break;
            case "RECMDR_CUST_COMM_CREDIT":
            case "RET_LFUB_MER":
                titleText="商户分润";
                isWithdrawal=false;
                break;
            case "RECMDR_CUST_REWARD_CREDIT":
            case "RET_REWARD_BD":
                titleText="报单奖励";
                isWithdrawal=false;
                break;
            case "RECM_PRODUCT_CREDIT":
            case "RET_LFUB_PRODUCT":
                titleText="产品分润";
                isWithdrawal=false;
                break;
            case "RECMDR_COMM_CREDIT":
                titleText="提现费用撤销";
                isWithdrawal=false;
                break;
            case "RECMDR_COMM_DEBIT_FEE":
            case "RET_SETTLE_TAX":
                titleText="税费扣除";
                isWithdrawal=false;
                break;
            case "RECMDR_COMM_CREDIT_FEE":
                titleText="税费返还";
                isWithdrawal=false;
                break;
            case "RECM_PRODUCT_REWARD_CREDIT":
            case "RET_LSY":
                titleText="乐收奖励";
                isWithdrawal=false;
                break;
            case "RET_REWARD_LXB":
                titleText="利息宝返现";
                isWithdrawal=false;
                break;
            default:
                titleText="";
                isWithdrawal=false;
                break;
        }
    }

    private class AccountViewHolder{
        public TextView titleView;
        public TextView timeView;
        public TextView amountView;
        public TextView detailsView;
        public LinearLayout contentLayout;
    }
}
