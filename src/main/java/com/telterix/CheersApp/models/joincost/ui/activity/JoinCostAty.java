/*
 * Collects a delivery address, receiver name and phone, posts a signed join-fee request, and hands
 * the returned order to the WeChat payment SDK. Tapping the join button runs submitJoin, which
 * stops at the first empty field with a toast, builds and signs a JoinCostRequest, and sends it
 * through OkHttpUtil. On the success code the callback stores the order in joinOrder and calls
 * startWeChatPay. That method registers the order's app id, checks that WeChat is installed and
 * recent enough, fills a PayReq from the order, sends it and records the order number through
 * APLike.
 */
package com.telterix.CheersApp.models.joincost.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.models.joincost.request.JoinCostRequest;
import com.telterix.CheersApp.models.joincost.response.JoinCostResponse;
import com.telterix.CheersApp.models.joincost.response.JoinOrder;

import okhttp3.Request;

/**
 * 参加费界面
 */
public class JoinCostAty extends Activity implements View.OnClickListener {
    // 顶部返回图标
    private LinearLayout backLayout;
    // 微信参加图标
    private LinearLayout wechatLayout;
    // 地址输入框
    private EditText addressInput;
    // 姓名输入框
    private EditText nameInput;
    // 手机号输入框
    private EditText phoneInput;
    // 参加按钮
    private Button joinButton;
    // 参加协议
    private TextView agreementText;
    // 订单
    private JoinOrder joinOrder;
    // 微信
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_joincost_layout);
        // Views must be looked up first, because initListeners dereferences the fields that
        // initViews assigns.
        initViews();
        initListeners();
    }

    /**
     * 创建组件
     */
    private void initViews() {
        backLayout = ((LinearLayout) findViewById(R.id.ll_join_back));
        wechatLayout = ((LinearLayout) findViewById(R.id.ll_join_wechat));
        addressInput = ((EditText) findViewById(R.id.ed_join_address));
        nameInput = (EditText) findViewById(R.id.ed_join_name);
        phoneInput = ((EditText) findViewById(R.id.ed_join_number));
        joinButton = ((Button) findViewById(R.id.btn_join_join));
        agreementText = ((TextView) findViewById(R.id.tv_join_agreement));
    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        backLayout.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_join_back:
                finish();
                return;
            case R.id.btn_join_join:
                submitJoin();
                return;
        }

    }

    /**
     * 参加费用提交
     */
    private void submitJoin() {
        // The checks run in address, name, phone order and return at the first empty field, so
        // each tap shows at most one toast. TextUtils.isEmpty treats null and zero-length text
        // alike, but input made only of spaces passes.
        if (TextUtils.isEmpty(addressInput.getText())) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(nameInput.getText())) {
            Toast.makeText(this, "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phoneInput.getText())) {
            Toast.makeText(this, "收件人手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any exception thrown while building, signing or sending is only printed, and the user
        // sees no message in that case.
        try {
            // 参加费请求体
            JoinCostRequest request = new JoinCostRequest();
            request.setLoginKey(APLike.getLoginKey());
            // 请求类型
            request.setType("1");
            request.setReceiverName(nameInput.getText().toString());
            request.setReceiverPhone(phoneInput.getText().toString());
            request.setAddress(addressInput.getText().toString());
            // The sign is computed after all other fields are set, so SignUtil receives the fully
            // filled request.
            request.setSign(SignUtil.getSign(request));
            // 访问网络
            OkHttpUtil.getInstance().sendRequest("Post", this, request, AppConfig.frontBaseUrl + "member/weixinPay",
                    // 请求回调
                    new RequestCallback<JoinCostResponse>() {
                        @Override
                        public void onResponse(Request request, JoinCostResponse joinCostResponse) {
                            // A null response is ignored silently; otherwise the code field picks
                            // the branch, and codes other than the three below give no feedback.
                            if (joinCostResponse != null) {
                                if ("0000".equals(joinCostResponse.getCode())) {
                                    // The field is assigned before the null check, so a success
                                    // reply without an order replaces any earlier order with null
                                    // and no payment starts.
                                    joinOrder = joinCostResponse.getOrder();
                                    if (joinOrder != null) {
                                        // 进入微信支付界面
                                        startWeChatPay(joinOrder);
                                    }
                                } else if ("0001".equals(joinCostResponse.getCode())) {
                                    // Codes 0001 and 0002 are handled the same way, showing the
                                    // server's message as a toast.
                                    Toast.makeText(JoinCostAty.this, joinCostResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                } else if ("0002".equals(joinCostResponse.getCode())) {
                                    Toast.makeText(JoinCostAty.this, joinCostResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Request request, String error) {
                            // The error text from the HTTP helper is shown unchanged.
                            Toast.makeText(JoinCostAty.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入微信支付界面
     */
    private void startWeChatPay(JoinOrder paramJoinOrder) {
        // A new API instance is created on every payment attempt and replaces the previous one.
        // The app id comes from the order through registerApp instead of this call.
        this.wxApi = WXAPIFactory.createWXAPI(this, null);
        if (this.wxApi != null) {
            this.wxApi.registerApp(paramJoinOrder.getAppId());
        }
        // Without an installed client the user gets a tip and no payment request is sent.
        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(this, this.getResources().getString(R.string.app_tip_no_client), Toast.LENGTH_SHORT).show();
        } else // 调用微信支付界面
            if (this.wxApi.getWXAppSupportAPI() < 570425345) {
                // Reached when the client's supported API level is below the constant checked
                // above; the payment is not sent.
                Toast.makeText(this, this.getResources().getString(R.string.app_tip_low_client), Toast.LENGTH_SHORT).show();
            } else {
                // Every PayReq field except packageValue is copied from the server's order; the
                // fixed "Sign=WXPay" string is the only value set here.
                PayReq localPayReq = new PayReq();
                localPayReq.nonceStr = paramJoinOrder.getNonceStr();
                localPayReq.partnerId = paramJoinOrder.getPartnerId();
                localPayReq.prepayId = paramJoinOrder.getPrepayId();
                localPayReq.timeStamp = paramJoinOrder.getTimeStamp();
                localPayReq.appId = paramJoinOrder.getAppId();
                localPayReq.packageValue = "Sign=WXPay";
                localPayReq.extData = paramJoinOrder.getExtData();
                localPayReq.sign = paramJoinOrder.getSign();
                // sendReq only hands the request to WeChat; this class does not receive the
                // payment result.
                this.wxApi.sendReq(localPayReq);
                // Stored only after a request is actually sent, so a failed client check leaves
                // any previously stored order number in place.
                APLike.setJoinOrderNo(paramJoinOrder.getOrderNo());
            }
    }
}
