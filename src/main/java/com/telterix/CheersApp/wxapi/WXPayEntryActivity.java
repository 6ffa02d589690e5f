/*
 * Handles payment results delivered by the WeChat open SDK. onCreate and onNewIntent pass their
 * intents to IWXAPI.handleIntent, which calls onResp. A cancel code posts message 4 directly. Any
 * other code starts a worker thread that sends APLike's static order number and amount to the
 * server's "pos/weixinPayCheck" endpoint and posts message 1, 2 or 3 depending on the reply. The
 * handler then runs on the main thread: it dismisses the progress dialog, shows a toast, opens WVA
 * with a title and url, and finishes.
 */
package com.telterix.CheersApp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.WVA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信付款结果处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate. onNewIntent depends on it already existing.
     */
    private IWXAPI api;

    /**
     * Message 1 opens the order-confirmation page, and 2, 3 and 4 open the purchase page. Only 1
     * and 2 set "isBack" to true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the dialog shown in onResp before the message was sent.
            CommonUtils.dismissProgressDialog();
            Intent it = null;
            switch (msg.what) {
                case 1:
                    Toast.makeText(WXPayEntryActivity.this, "支付成功！", Toast.LENGTH_LONG).show();
                    it = new Intent(WXPayEntryActivity.this, WVA.class);
                    it.putExtra("title", "到货确认");
                    it.putExtra("url", "pos/confrimPosOrder");
                    it.putExtra("isBack", true);
                    startActivity(it);
                    finish();
                    break;
                case 2:
                    Toast.makeText(WXPayEntryActivity.this, "支付失败！", Toast.LENGTH_LONG).show();
                    it = new Intent(WXPayEntryActivity.this, WVA.class);
                    it.putExtra("title", "机具采购");
                    it.putExtra("url", "pos/buyPos");
                    it.putExtra("isBack", true);
                    startActivity(it);
                    finish();
                    break;
                case 3:
                    Toast.makeText(WXPayEntryActivity.this, "支付结果异常！", Toast.LENGTH_LONG).show();
                    it = new Intent(WXPayEntryActivity.this, WVA.class);
                    it.putExtra("title", "机具采购");
                    it.putExtra("url", "pos/buyPos");
                    startActivity(it);
                    finish();
                    break;
                case 4:
                    Toast.makeText(WXPayEntryActivity.this, "取消支付！", Toast.LENGTH_LONG).show();
                    it = new Intent(WXPayEntryActivity.this, WVA.class);
                    it.putExtra("title", "机具采购");
                    it.putExtra("url", "pos/buyPos");
                    startActivity(it);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.e("fk", "weixin onResp==" + resp.getType());
        // -2 is the SDK's user-cancel code. It is compared as a string.
        if (TextUtils.equals("" + resp.errCode, "-2")) {
            CommonUtils.showProgressDialog(WXPayEntryActivity.this);
            CommonUtils.sendMessage(handler, 4);
        } else {
            // The static values are read on the calling thread when the response arrives, then
            // captured for the worker.
            final String orderNo = APLike.orderNo;
            final String amount = APLike.amount;
            new Thread() {
                @Override
                public void run() {
                    try {
                        CommonUtils.showProgressDialog(WXPayEntryActivity.this);
                        Map<String, String> params = new HashMap<>();
                        params.put("orderNo", orderNo);
                        params.put("amount", amount);
                        params.put("loginKey", APLike.getLoginKey());
                        // The login key is passed both as a form field and as a separate argument
                        // to postText.
                        String result = HttpUtils.postText(params, APLike.getLoginKey(), AppConfig.agentBaseUrl + "pos/weixinPayCheck");
                        Log.i("weixinPayCheck", result);
                        JSONObject obj = new JSONObject(result);

                        String status = obj.getString("result");
                        if (status.equals("SUCCESS")) {
                            CommonUtils.sendMessage(handler, 1, status);
                        } else if (status.equals("FAILURE")) {
                            CommonUtils.sendMessage(handler, 2);
                        }
                    } catch (Exception e) {
                        AppConfig.logError("weixinPayCheck--ERR---" + e);
                        CommonUtils.sendMessage(handler, 3);
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending result messages so that a destroyed activity does not start WVA or
        // call finish.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);

        handler = null;
    }
}
