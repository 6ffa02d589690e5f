/*
 * Shows the account screen and keeps it in step with the server. onCreate builds the views and
 * then the listeners. onResume, a date pick and a type choice each call requestAccountList, which
 * sends the login key, any non-empty date and type filters and a sign to account/accountList.
 * showAccount then writes the three totals and refills the list shown by the adapter. queryTime
 * and bussinessCode persist between requests, so a new date keeps the chosen type and a new type
 * keeps the date. The type button first loads the money types and only then opens the dialog.
 */
package com.telterix.CheersApp.models.myaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.models.myaccount.decorator.CalendarDaySelectionDecorator;
import com.telterix.CheersApp.models.myaccount.decorator.CashSelectorDecorator;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqAccountListModel;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqMoneyTypeModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespAccountModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMoneyTypeModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMyAccountModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMyAccountModelData;
import com.telterix.CheersApp.models.myaccount.ui.adapter.AccountListAdapter;
import com.telterix.CheersApp.models.myaccount.ui.dialog.CashTypeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

/**
 * 我的账户：账户余额与分润汇总、按日期和收支类型筛选的账单列表、提现入口
 */
public class MyAccountAcitivy extends Activity {
    /**
     * 收支类型字典的类型id
     */
    private static final String moneyTypeDictId = "ACCOUNT_BUSSINESS_CODE";

    private TextView balanceView;           // 账户余额
    private TextView customerProfitView;    // 商户分润
    private TextView promotionProfitView;   // 推广分润
    private MaterialCalendarView calendarView;
    /**
     * Kept in a field so the date listener can move the highlight to the latest pick and then
     * redraw.
     */
    private CalendarDaySelectionDecorator selectionDecorator;
    private ListView listView;
    private AccountListAdapter adapter;
    /**
     * Given to AccountListAdapter in initViews and refilled in place by showAccount, which then
     * calls notifyDataSetChanged.
     */
    private List<RespAccountModel> accountList = new ArrayList<RespAccountModel>();

    private String queryTime;       // 查询日期 yyyy-MM-dd，为空时查询全部
    private String bussinessCode;   // 收支类型，为空时查询全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_myaccount_layout);
        initViews();
        // Must run after initViews, because it sets a listener on calendarView, which initViews
        // assigns.
        bindListeners();
    }

    @Override
    protected void onResume() {
        // Android calls onResume right after onCreate as well, so the call below also makes the
        // screen's first load.
        super.onResume();
        // 提现后返回本页时刷新余额和账单
        requestAccountList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.h_header_title)).setText("我的账户");
        ((TextView) findViewById(R.id.h_right_tv)).setText("收支类型");
        balanceView = (TextView) findViewById(R.id.tv_myaccount_balance);
        customerProfitView = (TextView) findViewById(R.id.tv_myaccount_customer_profit);
        promotionProfitView = (TextView) findViewById(R.id.tv_myaccount_promotion_profit);
        calendarView = (MaterialCalendarView) findViewById(R.id.mcv_myaccount_calendar);
        selectionDecorator = new CalendarDaySelectionDecorator();
        calendarView.addDecorators(new CashSelectorDecorator(this), selectionDecorator);
        listView = (ListView) findViewById(R.id.lv_myaccount_list);
        // When the list is left empty, either because there are no records or because the reply's
        // list is null, tv_myaccount_no_data shows instead.
        listView.setEmptyView(findViewById(R.id.tv_myaccount_no_data));
        adapter = new AccountListAdapter(this, accountList);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        findViewById(R.id.h_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 收支类型筛选
        findViewById(R.id.h_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMoneyTypes();
            }
        });

        // 按日期查询账单
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Only a selection starts a query; a deselection leaves queryTime, the highlight
                // and the list as they are.
                if (selected) {
                    selectionDecorator.setDate(date.getDate());
                    widget.invalidateDecorators();
                    // Zero-padded year-month-day, the form that requestAccountList sends; month 3
                    // and day 7 come out as 03 and 07.
                    queryTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date.getDate());
                    requestAccountList();
                }
            }
        });

        // 提现
        ((Button) findViewById(R.id.btn_myaccount_withdrawal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WithdrawalAty covers this screen, and coming back runs onResume, which reloads
                // the balance and the bills.
                startActivity(new Intent(MyAccountAcitivy.this, WithdrawalAty.class));
            }
        });
    }

    /**
     * 请求账户信息和账单列表
     */
    private void requestAccountList() {
        try {
            ReqAccountListModel reqAccountListModel = new ReqAccountListModel();
            reqAccountListModel.setLoginKey(APLike.getLoginKey());
            // 空的条件不上送
            if (!TextUtils.isEmpty(queryTime)) reqAccountListModel.setQueryTime(queryTime);
            if (!TextUtils.isEmpty(bussinessCode)) reqAccountListModel.setBussinessCode(bussinessCode);
            // The sign is made from the model as it is filled so far, so it comes after every
            // other setter.
            reqAccountListModel.setSign(SignUtil.getSign(reqAccountListModel));
            // Sent as a GET to frontBaseUrl plus account/accountList; the callback gets the reply
            // parsed as RespMyAccountModel.
            OkHttpUtil.getInstance().sendRequest("Get", this, reqAccountListModel, AppConfig.frontBaseUrl + "account/accountList", new RequestCallback<RespMyAccountModel>() {
                @Override
                public void onResponse(Request request, RespMyAccountModel respMyAccountModel) {
                    // A null reply is dropped without any message, and the screen keeps its data.
                    if (respMyAccountModel != null) {
                        if ("0000".equals(respMyAccountModel.getCode())) {
                            // A success with null data changes nothing on screen; any other code
                            // shows the server's msg.
                            if (null != respMyAccountModel.getData()) showAccount(respMyAccountModel.getData());
                        } else {
                            Toast.makeText(MyAccountAcitivy.this, respMyAccountModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Request request, String errBody) {
                    // On a transport error only a toast shows. The filters and the list stay as
                    // they were, so the next request uses the same filters.
                    Toast.makeText(MyAccountAcitivy.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is only printed; the user sees no
            // message and the old data stays.
            e.printStackTrace();
        }
    }

    /**
     * 展示账户汇总和账单
     */
    private void showAccount(RespMyAccountModelData accountData) {
        balanceView.setText("账户余额:¥" + accountData.getBalance());
        customerProfitView.setText("商户分润:¥" + accountData.getCustomerProfit());
        promotionProfitView.setText("推广分润:¥" + accountData.getPromotionProfit());
        // Clearing first makes each reply replace the list instead of adding to it, and a null
        // list leaves it empty.
        accountList.clear();
        if (null != accountData.getAccountLists()) accountList.addAll(accountData.getAccountLists());
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求收支类型，成功后弹出筛选框
     */
    private void requestMoneyTypes() {
        try {
            ReqMoneyTypeModel reqMoneyTypeModel = new ReqMoneyTypeModel();
            // Asks for the dictionary whose type id is moneyTypeDictId, signed the same way as the
            // bill request.
            reqMoneyTypeModel.setDictTypeId(moneyTypeDictId);
            reqMoneyTypeModel.setLoginKey(APLike.getLoginKey());
            reqMoneyTypeModel.setSign(SignUtil.getSign(reqMoneyTypeModel));
            OkHttpUtil.getInstance().sendRequest("Get", this, reqMoneyTypeModel, AppConfig.frontBaseUrl + "account/moneyType", new RequestCallback<RespMoneyTypeModel>() {
                @Override
                public void onResponse(Request request, RespMoneyTypeModel respMoneyTypeModel) {
                    if (respMoneyTypeModel != null) {
                        // Both a "0000" code and a non-null list are needed. A "0000" reply with
                        // null data also falls to the toast branch.
                        if ("0000".equals(respMoneyTypeModel.getCode()) && null != respMoneyTypeModel.getData()) {
                            // 每次弹出都新建对话框：它在构造时插入“全部”，关闭时移除
                            CashTypeDialog dialog = new CashTypeDialog(MyAccountAcitivy.this, respMoneyTypeModel.getData());
                            dialog.setOnSelectListener(new CashTypeDialog.OnSelectListener() {
                                @Override
                                public void onSelect(String moneyTypeId) {
                                    // A null or empty id makes requestAccountList send no type, so
                                    // all types are listed again, while the date filter stays as
                                    // it was.
                                    bussinessCode = moneyTypeId;
                                    requestAccountList();
                                }
                            });
                            // A dialog is created and shown for each successful reply, so each tap
                            // on the header button loads the types again.
                            dialog.show();
                        } else {
                            Toast.makeText(MyAccountAcitivy.this, respMoneyTypeModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Request request, String errBody) {
                    Toast.makeText(MyAccountAcitivy.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
