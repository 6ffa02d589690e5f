/*
 * Shows the status of one withdrawal, chosen by the ids that the previous screen puts in the
 * intent. It fetches the withdrawal's details and paints a three-step progress as requested,
 * processing, and success or failure. The request is sent from readIntentExtras, which runs before
 * initViews looks up the views. showProgress, called from the reply callback, then writes the
 * bank, amount, times and status into those views. Without extras, no request is made and the
 * layout stays as inflated.
 */
package com.telterix.CheersApp.models.myaccount.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.models.myaccount.network.reqmodel.ReqCashProgressModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashProgressDataModel;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespCashProgressModel;
import com.telterix.CheersApp.models.myaccount.ui.adapter.AccountListAdapter;

import okhttp3.Request;

/**
 * Desc 提现进度界面
 */
public class WithdrawalProgressAty extends Activity {
    private TextView stateView;                 // 提现状态 （提现成功）
    private TextView numberView;                // 流水编号
    private TextView progressOneView;           // 进度一 （申请提现）
    private TextView progressTwoView;           // 进度二 （正在处理）
    private TextView progressThreeView;         // 进度三 （到账成功）
    private TextView timeOneView;               // 进度一 时间框
    private TextView timeTwoView;               // 进度二 时间框
    private TextView timeThreeView;             // 进度三 时间框
    private TextView bankNameView;              // 银行名称（xxx银行）
    private TextView moneyView;                 // 金额
    private ImageView progressImage;            // 进度图

    /**
     * Read from the intent and shown only as the serial number. It is not sent to the server.
     */
    private String requestNumber;               // 流水编号
    /**
     * Sent as the request id only when it is non-empty.
     */
    private String requestId;                  // 进度 请求Id
    private  String transTime;
    private  TextView failureView;                  // 错误提示语

    /**
     * Data of the last successful reply. showProgress reads it.
     */
    private RespCashProgressDataModel progressData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_withdrawal_progress_layout);
        // Sends the request when extras are present, and its callback fills the views that
        // initViews looks up next.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    /**
     * 读取上个界面传递过来的值
     */
    private void readIntentExtras(){
        Bundle bundle =getIntent().getExtras();
        if(null!=bundle){
            requestNumber =bundle.getString(AccountListAdapter.remitPaymentIdKey);
            requestId =bundle.getString(AccountListAdapter.requestIdKey);
            transTime=bundle.getString(AccountListAdapter.transTimeKey);
            requestProgress();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        stateView = (TextView) findViewById(R.id.tv_cash_state);
        numberView = (TextView) findViewById(R.id.tv_cash_number);
        progressOneView = (TextView) findViewById(R.id.tv_cash_progress_one);
        progressTwoView = (TextView) findViewById(R.id.tv_cash_progress_two);
        progressThreeView = (TextView) findViewById(R.id.tv_cash_progress_three);
        timeOneView = (TextView) findViewById(R.id.tv_cash_time_one);
        timeTwoView = (TextView) findViewById(R.id.tv_cash_time_two);
        timeThreeView = (TextView) findViewById(R.id.tv_cash_time_three);
        bankNameView = (TextView) findViewById(R.id.tv_cash_bank_name);
        moneyView = (TextView) findViewById(R.id.tv_cash_money_number);
        progressImage = (ImageView) findViewById(R.id.iv_cash_progress);
        failureView = (TextView) findViewById(R.id.tv_myaccount_withdrawal_failure);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners(){
        // 返回按钮点击
        findViewById(R.id.ll_cash_pro_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen.
                finish();
            }
        });
    }

    /**
     * 请求提现进度
     */
    private void requestProgress(){
        try {
            ReqCashProgressModel reqCashProgressModel=new ReqCashProgressModel();
            reqCashProgressModel.setLoginKey(APLike.getLoginKey());
            // An empty id is left out of the request rather than sent blank.
            if(!TextUtils.isEmpty(requestId))
            reqCashProgressModel.setRequestId(requestId);
            reqCashProgressModel.setSign(SignUtil.getSign(reqCashProgressModel));
            OkHttpUtil.getInstance().sendRequest("Get",this, reqCashProgressModel, AppConfig.frontBaseUrl + "account/withdrawDetails", new RequestCallback<RespCashProgressModel>() {
                @Override
                public void onResponse(Request request, RespCashProgressModel respCashProgressModel) {
                    if (respCashProgressModel != null) {
                        if ("0000".equals(respCashProgressModel.getCode())) {
                            progressData = respCashProgressModel.getData();
                            // A success reply without data leaves the screen as inflated.
                            if(null!=progressData) showProgress();
                        }else {
                            // Any code other than "0000" shows the server message.
                            Toast.makeText(WithdrawalProgressAty.this, respCashProgressModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }}
                }

                @Override
                public void onError(Request request, String errBody) {
                    Toast.makeText(WithdrawalProgressAty.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 展示进度
     */
    private void showProgress(){
        try {
            bankNameView.setText(progressData.getBankName());
            moneyView.setText(progressData.getRemitAmount());
            // Keeps the characters at indices 5 to 15 of the creation time. A string shorter than
            // 16 characters throws and ends in the catch.
            String mTime = progressData.getCreateDate().substring(5, 16);
            timeOneView.setText(mTime);
            // Step two shows the same time as step one.
            timeTwoView.setText(mTime);
            if(!TextUtils.isEmpty(progressData.getLastUpdateDate()))
            timeThreeView.setText(progressData.getLastUpdateDate().substring(5, 16));
            numberView.setText(requestNumber);
            // The server's reason is shown when given, and otherwise a fixed hint. Only the FAILED
            // branch makes this text visible.
            if(!TextUtils.isEmpty(progressData.getFailReason())) failureView.setText(progressData.getFailReason());
            else failureView.setText("请检查绑定的银行卡是否能正常使用");
            String state=progressData.getRemitBillStatus();

            // "SUCCESS" and "FAILED" each complete step three, while any other status, including
            // null, is shown as still processing, with the third time and the failure text hidden.
            if ("SUCCESS".equals(state)) {
                stateView.setText("提现成功");
                stateView.setTextColor(Color.parseColor("#128fea"));
                progressImage.setImageResource(R.drawable.progress_ok);
                timeTwoView.setVisibility(View.VISIBLE);
                timeThreeView.setVisibility(View.VISIBLE);
                progressThreeView.setText("到账成功");
                failureView.setVisibility(View.GONE);
                progressThreeView.setTextColor(Color.parseColor("#128fea"));
            } else if ("FAILED".equals(state)) {
                stateView.setText("提现失败");
                stateView.setTextColor(Color.parseColor("#ff5865"));
                progressImage.setImageResource(R.drawable.progress_no);
                timeTwoView.setVisibility(View.VISIBLE);
                timeThreeView.setVisibility(View.VISIBLE);
                progressThreeView.setText("到账失败");
                progressThreeView.setTextColor(Color.parseColor("#ff5865"));
                failureView.setVisibility(View.VISIBLE);
            } else {
                stateView.setText("正在处理");
                stateView.setTextColor(Color.parseColor("#128fea"));
                progressImage.setImageResource(R.drawable.progress_two);
                progressTwoView.setTextColor(Color.parseColor("#128fea"));
                progressThreeView.setText("");
                progressThreeView.setTextColor(Color.parseColor("#cccccc"));
                timeTwoView.setVisibility(View.VISIBLE);
                timeThreeView.setVisibility(View.GONE);
                failureView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while filling the views ends here. Views set before the throw keep their
            // new values.
            Toast.makeText(this, "网路异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
