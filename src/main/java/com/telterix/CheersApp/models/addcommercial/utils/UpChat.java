/*
 * UpChat is one shared object that a WebView page calls through its @JavascriptInterface methods.
 * It turns a '|'-separated jump string into a request for AddCommercialAty to open the U聊 app, and
 * posts the customer and license numbers together with upChatReturnUrl to saveUChatCustomer. It
 * also forwards dial, close, save-agreement and share requests to AddCommercialAty.instance. init
 * must first be given an Activity, because several methods cast context to Activity. State is held
 * in the static upChatReturnUrl and in customerNo/licenseNo, and clearUpChatReturnUrl resets all
 * three.
 */
package com.telterix.CheersApp.models.addcommercial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.models.addcommercial.network.reqmodel.SaveUpChatInfoReqModel;
import com.telterix.CheersApp.models.addcommercial.network.respmodel.SaveUpChatInfoRespModel;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;

import okhttp3.Request;

public class UpChat {
    public static final String SCHEME = "lefubao";
    /**
     * Created on the first newInstance call and returned unchanged on every later call.
     */
    private static UpChat upChat;
    private Context context;


    private static String jumpUpChatUrl = "";//U聊APP跳转链接
    /**
     * getUpChatCode needs this to be non-empty before it sends anything, and the request sends it
     * as uChatCustomerStr.
     */
    public static String upChatReturnUrl = "";//U聊APP返回链接

    private String customerNo;
    private String licenseNo;

    public static UpChat newInstance() {
        if (upChat == null) {
            upChat = new UpChat();
        }
       return upChat;
    }

    /**
     * Each call replaces the previous context, so the last Activity passed in is the one used for
     * startActivity, runOnUiThread and toasts.
     */
    public void init(Context mContext) {
        context = mContext;
    }

    /**
     * WebView runs bridge methods on its own background thread, not the UI thread, which is why
     * the methods that show UI post to runOnUiThread.
     */
    @JavascriptInterface
    public void getJumpUpChatUrl(String url) {
        jumpUpChatUrl = url;
        if (!TextUtils.isEmpty(jumpUpChatUrl)) {
            // The '|' is escaped because split takes a regex, and the string needs at least five
            // fields: "a|b|c|d|e" passes "d" and then "e". split drops trailing empty fields, so
            // "a|b|c|d|" yields only four elements.
            String[] uData = jumpUpChatUrl.split("\\|");
            Log.e("fk", "jumpUpChatUrl==" + jumpUpChatUrl);
            Log.e("fk", "uData[4]==" + uData[4] + "  uData[3]==" + uData[3]);
            AddCommercialAty.instance.jumpToUpChatApp(uData[3], uData[4]);
        }
    }

    /**
     * Tries the scheme link first and opens appUrl with ACTION_VIEW only when startUChatApp
     * reports false.
     */
    public void jumpUpChatApp(String schemeUrl, String appUrl) {
        boolean flag = startUChatApp(context, schemeUrl);
        if (!flag) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            ((Activity) context).startActivity(goToMarket);
        }
    }

    /**
     * 调起U聊APP
     */
    public boolean startUChatApp(Context context, String uri) {
        // Returns true only when uri is non-empty and startActivity does not throw. An empty uri
        // returns false with no toast, while a thrown exception, such as no app handling the
        // scheme, shows the install toast and also returns false.
        boolean isLaunched = true;
        try {
            if (!TextUtils.isEmpty(uri)) {
                Uri uChatUri = Uri.parse(uri);
                Intent uChatApp = new Intent(Intent.ACTION_VIEW, uChatUri);
                context.startActivity(uChatApp);
                return isLaunched;
            }
        } catch (Exception e) {
            Toast.makeText(context, "您没有安装U聊App，请下载U聊App", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * 获取用户的唯一id和U聊id
     */
    @JavascriptInterface
    public void getUpChatCode(String customerNo, String licenseNo){
        // The two values are stored even when the request is skipped, so a later request uses them
        // together with whatever upChatReturnUrl then holds.
        this.customerNo = customerNo;
        this.licenseNo = licenseNo;
        Log.e("fk", "getUpChatCode=="+customerNo+"  licenseNo=="+licenseNo+"  upChatReturnUrl=="+upChatReturnUrl);
        if (!TextUtils.isEmpty(customerNo) && !TextUtils.isEmpty(licenseNo) && !TextUtils.isEmpty(upChatReturnUrl)){
            // 请求会显示进度框，须在界面线程发起
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestNewSaveUChatCustomer();
                }
            });
        }
    }
    /**
     * 请求保存U聊唯一id用户信息
     */
    private void requestNewSaveUChatCustomer(){
        try {
            SaveUpChatInfoReqModel reqModel = new SaveUpChatInfoReqModel();
            reqModel.setLoginKey(APLike.getLoginKey());
            reqModel.setCustomerNo(customerNo);
            reqModel.setuChatCustomerStr(upChatReturnUrl);
            reqModel.setLicenseNo(licenseNo);
            // The sign is set after every other field so that getSign receives the fully filled
            // model.
            reqModel.setSign(SignUtil.getSign(reqModel));
            OkHttpUtil.getInstance().sendRequest("Post", AddCommercialAty.instance, reqModel, AppConfig.frontBaseUrl + "customer/saveUChatCustomer", new RequestCallback<SaveUpChatInfoRespModel>() {
                @Override
                public void onResponse(Request request, SaveUpChatInfoRespModel respModel) {
                    Log.e("fk", "requestNewSaveUChatCustomer success=="+respModel.getCode());
                    // Putting the constant first avoids a NullPointerException when the code is
                    // null. A successful save shows nothing, and any other code shows the server's
                    // msg.
                    if (!"0000".equals(respModel.getCode())) {//保存信息不成功
                        Toast.makeText(AddCommercialAty.instance, respModel.getMsg(), Toast.LENGTH_LONG).show();
                    }

                }
                @Override
                public void onError(Request request, String errorMsg) {
                    // Network errors are only logged, and the user sees nothing.
                    Log.e("fk", "errorMsg=="+errorMsg);
                }
            });
        }catch (Exception e){
            Log.e("fk", "e=="+e.getMessage());
        }
    }

    /**
     * 清空uchat 返回参数
     */
    @JavascriptInterface
    public void clearUpChatReturnUrl() {
        // After this reset, getUpChatCode sends nothing until upChatReturnUrl is set to a
        // non-empty value again.
        upChatReturnUrl = "";
        customerNo = "";
        licenseNo = "";
    }

    /**
     * 触发拨号
     * @param phone
     */
    @JavascriptInterface
    public void callTelByUpChat(String phone) {
        Log.e("fk","callTelByUpChat=="+phone);
        if (TextUtils.isEmpty(phone)) {
            // A null or empty phone is replaced with a fixed fallback number before it is handed
            // to the activity.
            phone = "01000000000";
        }
        AddCommercialAty.instance.callPhone(phone);
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closeCommercialFinish() {
        AddCommercialAty.instance.closePage();
    }

    /**
     * 保存协议
     *
     * @param agreementAdr
     */
    @JavascriptInterface
    public void saveAgreement(String agreementAdr) {
       if (!TextUtils.isEmpty(agreementAdr)) {
           Log.e("fk", "agreementAdr==" + agreementAdr);
           AddCommercialAty.instance.downloadImage(agreementAdr);
       } else {
          ((Activity) context).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  Toast.makeText(context, "商户信息登记表保存路径出错，请检查手机sd卡是否存在", Toast.LENGTH_LONG).show();
              }
          });
       }
    }

    /**
     * 分享活动
     */
    @JavascriptInterface
    public void startShareDialog(String sharUrl) {
        Log.e("fk","__________startShareDialog___________");
        // An empty share link is ignored and no dialog is opened.
        if (!TextUtils.isEmpty(sharUrl)){
            AddCommercialAty.instance.showPromoDialog(sharUrl);
        }
    }

}
