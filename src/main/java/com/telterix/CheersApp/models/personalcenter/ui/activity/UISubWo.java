/*
 * Shows the signed-in user's personal center, with balance, subordinate count, real-name status
 * and app version, and routes each menu row to another screen or request. Logout, version check
 * and balance query each run on a plain Thread and post a result code to uiHandler. That handler
 * runs on the main thread: it updates views, opens screens or shows toasts, and first resets the
 * shared progress dialog and both in-flight flags. Logout and version check share one in-flight
 * flag, so one cannot start while the other is pending. The balance query has its own flag and
 * runs on every onResume.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.ui.activity.CommonWebViewAty;
import com.telterix.CheersApp.bases.upgrade.model.UpdateInfo;
import com.telterix.CheersApp.bases.upgrade.ui.activity.UIAppUpdate;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.bases.utils.StorageUtil;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.myaccount.ui.activity.MyAccountAcitivy;
import com.telterix.CheersApp.models.onlineservice.UIWVAProtocol;
import com.telterix.CheersApp.models.personalcenter.network.reqmodel.ReqAllianceModel;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.RespAllianceModel;
import com.telterix.CheersApp.models.realname.data.entity.BankAccountInfo;
import com.telterix.CheersApp.models.realname.ui.activity.UIRealNameAU;
import com.telterix.CheersApp.models.wecome.ui.activity.IntroAty;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class UISubWo extends Activity implements View.OnClickListener {

    /** 是否正在登出或检测版本 */
    private boolean requestInFlight = false;
    /**
     * Guards queryBalance only. It is set before the thread starts and cleared by any handler
     * message, so if a second resume arrives while a query is pending, no new request starts and
     * no toast is shown.
     */
    private boolean balanceInFlight = false;
    /**
     * Page label passed as the first string to every TCAgent.onEvent call in onClick.
     */
    private String pageName="我的";
    /**
     * Built without an explicit Looper, so it is bound to the thread that constructs the activity,
     * and every handleMessage runs there. Any reply clears both flags at once, so a balance reply
     * also frees the guard of a pending logout or version check.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonUtils.dismissProgressDialog();
            requestInFlight = false;
            balanceInFlight = false;
            // Codes come in pairs of reply and failure: 16385/16386 logout, 16387/16388 version
            // check, 16389/16390 balance. 16391 is the delayed cache-clear timer. Code 1 is never
            // sent in this class; the handler is only handed to CommonUtils.checkRealNameStatus in
            // onClick.
            switch (msg.what) {
                case 1: {
                    // 跳转实名认证
                    Intent intent = new Intent(UISubWo.this, UIRealNameAU.class);
                    startActivity(intent);
                    break;
                }
                case 16385: {
                    // Built by parseBaseResult: first is the status string and second the server
                    // message. Only "0" counts as a successful logout; any other status shows
                    // second as a toast and keeps the user on this screen.
                    StringPair result = (StringPair) msg.obj;
                    if ("0".equals(result.first)) {
                        exitToIntro();
                    } else {
                        CommonUtils.showToast(UISubWo.this, result.second, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 16386: {
                    CommonUtils.showToast(UISubWo.this, "退出异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 16387: {
                    // 检测APK更新
                    UpdateInfo result = (UpdateInfo) msg.obj;
                    if (result != null) {
                        // A non-null result whose resultCode is not "0" shows nothing; only the
                        // progress dialog is dismissed above.
                        if ("0".equals(result.resultCode)) {
                            handleVersionResult(result);
                        }
                    } else {
                        // 返回错误
                        CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 16388: {
                    CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 16389: {
                    // 查询余额
                    BankAccountInfo result = (BankAccountInfo) msg.obj;
                    if (result == null) {
                        CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
                    } else {
                        handleBalanceResult(result);
                    }
                    break;
                }
                case 16390: {
                    CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 16391:{
                    // The actual clearing happens here, about 2000 ms after the tap, on the main
                    // thread. The dialog is then closed, the size label blanked and a sticky
                    // broadcast sent for the WebView cache.
                    StorageUtil.clearExternalCache();
                    // clearDialog is assigned in the click listener before this message is
                    // scheduled.
                    clearDialog.dismiss();
                    clearSizeView.setText("");
                    sendStickyBroadcast(new Intent("com.telterix.CheersApp.clearWebViewCache"));
                    Toast.makeText(UISubWo.this,"缓存清理成功",Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_wo);
        // Registering here lets exitToIntro's finishAllAndExit close this screen along with the
        // others it holds.
        SoftActivityCache.getInstance().putActivity(this);
        // Binds balanceView and the click listeners before onResume first writes to them.
        initViews();
    }

    /**
     * 处理余额请求
     */
    protected void handleBalanceResult(BankAccountInfo result) {
        // responseCode "0" means success, "2" forces a logout, and any other value shows an
        // error. content.accountAmount holds the balance text and content.subCount the
        // subordinate count; each is applied only when non-empty.
        if ("0".equals(result.responseCode)) {
            // Each content field is applied only when non-empty, so an empty amount keeps the
            // previous balance on screen. The try only covers storing and showing the amount; a
            // failure there shows the same toast as a network error.
            if (result.content != null && !TextUtils.isEmpty(result.content.accountAmount)) {
                try {
                    String balance = result.content.accountAmount;
                    APLike.setAmount(UISubWo.this,balance);
                    balanceView.setText(balance);
                } catch (Exception e) {
                    CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
                }
            }
            if (result.content != null && !TextUtils.isEmpty(result.content.subCount)) {
                // subCount is shown with a 人 suffix, for example "12" becomes "12人". It overrides
                // the value onResume took from APLike.subCount.
                AppConfig.logInfo("balanceResult.content.subCount----"+result.content.subCount);
                ((TextView)findViewById(R.id.wo_tjr)).setText(result.content.subCount+"人");
            }
        }
        else {
            // Status "2" logs the user out. If showMsg has text it is shown first, and the
            // dialog cannot be cancelled, so the only way out is the logout.
            if (result != null && "2".equals(result.responseCode)) {
                // With no showMsg the logout happens at once, with no dialog.
                if (!TextUtils.isEmpty(result.showMsg)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(result.showMsg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    APLike.logOut(UISubWo.this);
                                    startActivity(new Intent(UISubWo.this, UILogin.class));
                                    UISubWo.this.finish();
                                }
                            });
                    builder.show();
                } else {
                    APLike.logOut(UISubWo.this);
                    startActivity(new Intent(UISubWo.this, UILogin.class));
                    UISubWo.this.finish();
                }
            } else {
                CommonUtils.showToast(UISubWo.this, "请求异常", Toast.LENGTH_SHORT);
            }
        }
    }

    private void queryBalance() {
        // Offline: the toast is shown and the flag is not set, so the next resume can try again.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (balanceInFlight) {
                return;
            }
            balanceInFlight = true;
            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        // The login key goes both in the form parameters and as the second
                        // argument to postText.
                        String jsonStr = HttpUtils.postText(params,APLike.getLoginKey(),AppConfig.agentBaseUrl + "recommender/remainAccountInfo");

                        BankAccountInfo result = JsonResponseParser
                                .parseAccountInfo(jsonStr);

                        AppConfig.logError("====查询余额返回信息===" + jsonStr);
                        // The parse result may be null; the 16389 case turns that into the same
                        // toast as a failed request.
                        CommonUtils.sendMessage(uiHandler, 16389,
                                result);
                    } catch (Exception e) {
                        // Any exception from the request or the parse is reported as 16390, which
                        // also clears the flag.
                        CommonUtils.sendMessage(uiHandler, 16390);
                    }
                }
            }.start();
        }
    }

    /**
     * Written by handleBalanceResult with the amount text each time a successful balance reply
     * arrives.
     */
    private TextView balanceView;
    /**
     * Kept so the 16391 handler case can dismiss the dialog the click opened.
     */
    private MaterialDialog clearDialog;
    private TextView clearSizeView;
    private RelativeLayout clearLayout;

    private void initViews() {
        ((TextView)findViewById(R.id.h_header_title)).setText(R.string.wo_wdxx);
        findViewById(R.id.h_left_tv).setVisibility(View.GONE);
        findViewById(R.id.h_right_tv).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.wo_vo_name)).setText("V"+APLike.getversonCode());
        balanceView = (TextView) findViewById(R.id.wo_zhye);
        findViewById(R.id.sub_wo_btn).setOnClickListener(this);
        findViewById(R.id.sub_wo_wdzl_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_wdzh_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_tjr_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_czmm_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_czmm_check).setOnClickListener(this);
        findViewById(R.id.sub_wo_yjfk_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_gywm_r).setOnClickListener(this);
        findViewById(R.id.sub_wo_help).setOnClickListener(this);
        findViewById(R.id.sub_my_integral_layout).setOnClickListener(this);
        clearSizeView = (TextView)findViewById(R.id.wo_clear_txt);
        // The cache size is read once here; after a clear the label is blanked rather than
        // re-read.
        clearSizeView.setText(StorageUtil.getFormattedCacheSize());
        clearLayout = (RelativeLayout)findViewById(R.id.sub_wo_clear);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(UISubWo.this)
                        .title("提示")
                        .content("正在清理缓存，请稍后...")
                        .progress(true, 0);
                // Each tap opens a new dialog and schedules another 16391; clearDialog keeps only
                // the latest one.
                clearDialog = dialog.show();
                uiHandler.sendEmptyMessageDelayed(16391, 2000);
            }
        });
    }

    /**
     * 登出
     */
    private void logout() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // Unlike queryBalance, a repeat tap here shows the is_sending toast. The flag may also
            // be held by a pending version check.
            if (requestInFlight) {
                CommonUtils.showToast(this, getString(R.string.is_sending), Toast.LENGTH_SHORT);
                return;
            }
            requestInFlight = true;
            // Dismissed by whichever handler message arrives next.
            CommonUtils.showProgressDialog(this);
            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String jsonStr = HttpUtils.postText(params,APLike.getLoginKey(),AppConfig.agentBaseUrl + "recommender/logout");

                        StringPair result = JsonResponseParser
                                .parseBaseResult(jsonStr);
                        // A MyException posts the same error as any other failure, which clears the
                        // flags and the progress dialog.
                        CommonUtils.sendMessage(uiHandler, 16385,
                                result);
                    } catch (Exception e) {
                        // Network or parse failure: the handler shows a generic logout-error toast
                        // and the user stays logged in.
                        CommonUtils.sendMessage(uiHandler, 16386);
                    }
                }
            }.start();
        }
    }

    /**
     * Clears the local login, starts the intro screen, then closes every activity registered in
     * SoftActivityCache. The start call comes before the finish so the new screen is already
     * requested.
     */
    private void exitToIntro() {
        APLike.logOut(this);
        startActivity(new Intent(this, IntroAty.class));
        SoftActivityCache.getInstance().finishAllAndExit();
    }
    /**
     * Asks the front server to unbind push for this login key. The OkHttpUtil request dialog is
     * set to be shown. Success is only logged when code is "0000". Errors and exceptions are
     * ignored, so the logout that follows in onClick does not depend on this call.
     */
    public void unbindAlliance(){
        try {
            ReqAllianceModel model = new ReqAllianceModel();
            String agentId = APLike.getLoginKey();
            model.setLoginKey(agentId);
            // The sign is computed after the login key is set and before setSign, so it covers the
            // populated model.
            String sign = SignUtil.getSign(model);
            model.setSign(sign);
            OkHttpUtil.getInstance().setHideRequestDialog(false);
            OkHttpUtil.getInstance().sendRequest("Post", this, model, AppConfig.frontBaseUrl+"allianceMessage/unbunding", new RequestCallback<RespAllianceModel>() {
                @Override
                public void onResponse(Request request, RespAllianceModel respModel) {
                    if (null != respModel && "0000".equals(respModel.getCode())) {
                        Log.e("fk", "解绑极光推送成功");
                    }
                }

                // Failures are deliberately silent; nothing here changes screen state.
                @Override
                public void onError(Request request, String errorInfo) {
                }
            });
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tracks the tap, then fires the unbind and the logout back to back. Both requests run
            // at the same time, and only the logout reply decides whether the user leaves.
            case R.id.sub_wo_btn:
                TCAgent.onEvent(this, pageName, "点击退出登录");
                unbindAlliance();
                logout();
                break;
            case R.id.sub_wo_wdzl_r:{
                TCAgent.onEvent(this, pageName, "点击我的资料");
                // Opens the profile page only when checkRealNameStatus returns true. Otherwise
                // that call gets uiHandler to react.
                if (CommonUtils.checkRealNameStatus(this,
                        uiHandler))
                {
                    Intent intent = new Intent(this, WVA.class);
                    intent.putExtra("title", "我的资料");
                    intent.putExtra("url", "info/basicInfo");
                    startActivity(intent);
                }
             break;}
            case R.id.sub_wo_wdzh_r:{
                TCAgent.onEvent(this, pageName, "点击我的账户");
                if (CommonUtils.checkRealNameStatus(this,
                       uiHandler)) {
                    startActivity(new Intent(this, MyAccountAcitivy.class));
                }
                break;}
            // Handled here, but initViews registers no listener for this row.
            case R.id.sub_wo_zhjb_r:
                if (CommonUtils.checkRealNameStatus(this,
                        uiHandler)) {
                    Intent intent = new Intent(this, WVA.class);
                    intent.putExtra("title", "账号解绑");
                    intent.putExtra("url", "info/toUnBind");
                    startActivity(intent);
                }
                break;
            case R.id.sub_wo_tjr_r:
                TCAgent.onEvent(this, pageName, "点击我的下级");
                startActivity(new Intent(this, MyLowerPeople.class));
                break;
            // Title and url travel in a Bundle added with putExtras, which gives the same extras
            // as calling putExtra on the intent.
            case R.id.sub_my_integral_layout:{
                Intent i = new Intent(this, AddCommercialAty.class);
                Bundle bundle = new Bundle();
                bundle.putString("title","我的积分");
                bundle.putString("url","vipCenter.html");
                i.putExtras(bundle);
                startActivity(i);
                break;
            }
            case R.id.sub_wo_czmm_r:
                TCAgent.onEvent(this, pageName, "点击重置密码");
                startActivity(new Intent(this, UIResetPwd.class));
                break;
            case R.id.sub_wo_yjfk_r:
                startActivity(new Intent(this, UIFeedBack.class));
                break;
            case R.id.sub_wo_gywm_r:
                // 关于我们
                Intent intent = new Intent(this,
                        CommonWebViewAty.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", "html/about.html");
                startActivity(intent);
                break;
            case R.id.sub_wo_czmm_check:
                // This row starts the version check, not a password screen.
                checkVersion();
                break;
            case R.id.sub_wo_help:
                if (CommonUtils.checkRealNameStatus(this,
                        uiHandler)) {
                    // Gated by real-name status like the profile and account rows. The chat page
                    // opens with a full URL, not a relative path.
                    Intent wintent = new Intent(this, UIWVAProtocol.class);
                    wintent.putExtra("title", "在线客服");
                    wintent.putExtra("url", "https://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&jid=YOUR_JID");
                    startActivity(wintent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The balance is refreshed on every return to this screen. Meanwhile the cached APLike
        // values below fill the labels.
        super.onResume();
        queryBalance();
        if(!TextUtils.isEmpty(APLike.subCount)){
            AppConfig.logInfo("AP.subCount----"+APLike.subCount);
            ((TextView)findViewById(R.id.wo_tjr)).setText(APLike.subCount+"人");
        }
        // AUDITING and PRE_AUDIT both show as under review. A null or unknown status leaves the
        // label's previous text.
        if("INIT".equals(APLike.realNameStatus)){
            ((TextView)findViewById(R.id.wo_smrz)).setText("未实名认证");
        }else if("AUDITING".equals(APLike.realNameStatus)||"PRE_AUDIT".equals(APLike.realNameStatus)){
            ((TextView)findViewById(R.id.wo_smrz)).setText("实名认证审核中");
        }else if("SUCCESS".equals(APLike.realNameStatus)){
            ((TextView)findViewById(R.id.wo_smrz)).setText("已实名认证");
        }else if("REJECT".equals(APLike.realNameStatus)){
            ((TextView)findViewById(R.id.wo_smrz)).setText("审核拒绝");
        }
        // The subordinate row is shown only while APLike.isOpentjr is true and is re-checked on
        // each resume.
        if(APLike.isOpentjr){
            findViewById(R.id.sub_wo_tjr_r).setVisibility(View.VISIBLE);
        }else findViewById(R.id.sub_wo_tjr_r).setVisibility(View.GONE);
    }

    private void checkVersion() {
        // 检测版本
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // The dialog is shown before the in-flight check. A tap during a pending request shows
            // it without starting a thread, and the pending reply dismisses it.
            CommonUtils.showProgressDialog(this);
            if (!requestInFlight) {
                requestInFlight = true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            // Sends the current version code, a fixed "ANDROID" os type and the
                            // login key; the server decides whether an update is offered.
                            params.put("appVersion", APLike.getversonCode());
                            params.put("osType", "ANDROID");
                            params.put("loginKey", APLike.getLoginKey());

                            String jsonStr = HttpUtils.postText(params,APLike.getLoginKey(),AppConfig.agentBaseUrl + "recommender/versionCheck");
                            UpdateInfo result = JsonResponseParser.parseUpgradeInfo(jsonStr);
                            CommonUtils.sendMessage(uiHandler,
                                    16387, result);
                        } catch (Exception e) {
                            // Any exception is posted as 16388, which shows a generic
                            // request-error toast.
                            CommonUtils.sendMessage(uiHandler, 16388);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * checkStatus "1" opens UIAppUpdate as optional (status false), "2" as forced (status true);
     * any other value is reported as already up to date. FLAG_ACTIVITY_NEW_TASK starts the update
     * screen in its own task.
     */
    private void handleVersionResult(UpdateInfo result) {
        if (result != null) {
            // The two update branches differ only in the boolean "status" extra; url and
            // description come from the same reply fields.
            if ("1".equals(result.checkStatus)) {
                Intent intent = new Intent(UISubWo.this, UIAppUpdate.class);
                intent.putExtra("status", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", result.updatePath);
                intent.putExtra("description", result.description);
                startActivity(intent);
            } else if ("2".equals(result.checkStatus)) {
                Intent intent = new Intent(UISubWo.this, UIAppUpdate.class);
                intent.putExtra("status", true);
                intent.putExtra("url", result.updatePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("description", result.description);
                startActivity(intent);
            } else {
                CommonUtils.showToast(UISubWo.this, "您的版本已是最新版本", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Drops pending logout, version and balance replies and the cache-clear timer before the
     * handler reference is cleared, so those cases do not run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissProgressDialog();
        // Each code this class sends or schedules is removed before the field is cleared.
        uiHandler.removeMessages(16385);
        uiHandler.removeMessages(16386);
        uiHandler.removeMessages(16388);
        uiHandler.removeMessages(16387);
        uiHandler.removeMessages(16389);
        uiHandler.removeMessages(16390);
        uiHandler.removeMessages(16391);
        uiHandler = null;
    }
}
