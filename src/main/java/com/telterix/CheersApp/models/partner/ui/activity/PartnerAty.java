/*
 * Runs the partner dashboard screen: the user's total commission, a scrolling notice strip, counts
 * and rebate rates for two partner levels, and a share link for recruiting. Each load method
 * checks the network, then runs its HTTP POST on a new background thread, parses the JSON and
 * posts the result, or a paired failure code, to messageHandler. The handler applies each reply to
 * the views on the main thread. The white-list reply sets the APLike partner flag, and that flag
 * decides whether the subordinate count loads and whether the follower screens open. The share URL
 * loads once in onCreate; the other data reloads on every onResume and on pull-to-refresh.
 */
package com.telterix.CheersApp.models.partner.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.utils.MyException;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.partner.network.respmodel.BankInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.CategoryInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.PartnerDetail;
import com.telterix.CheersApp.models.partner.network.respmodel.ShopDetail;
import com.telterix.CheersApp.models.partner.ui.share.PartnerInfoDialog;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.partner.ui.view.NotificationWidget;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.recommendregister.result.RecommendResult;
import com.dalbelia.bankcard.camera.Devcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh listener and the single click listener for every tappable view,
 * so onRefresh and onClick below handle all of them.
 */
public class PartnerAty extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout onePartnerLayout;
    private LinearLayout twoPartnerLayout;
    private TextView allMoneyView;

    private TextView discipleNumberView;
    private TextView followersNumberView;
    private LinearLayout enlighteningLayout;
    private LinearLayout howToDoLayout;
    private Button comeOnButton;
    private LinearLayout discipleLayout;
    private LinearLayout myFollowersLayout;
    private NotificationWidget notificationWidget;
    /**
     * Guards loadSubordinateCount against a second request while one is in flight; it is set
     * before the thread starts and cleared only by the 16389 or 16390 reply.
     */
    private boolean isLoadingSubCount = false;
    /**
     * These three are static, so a share URL fetched by one instance stays visible to later
     * instances of this screen; all start empty until a 16393 reply fills them.
     */
    private static String shareUrl = "";
    private static String recommenderNo = "";
    private static String shareUrlWithNo = "";

    private boolean hasPendingRequest = false;
    private TextView returnProportionView;
    private TextView returnTwoProportionView;
    /**
     * Replaced by the label list of each successful notice reply and then handed to the
     * notification widget.
     */
    List<String> noticeList = new ArrayList<>();

    /**
     * Turns the refresh spinner on every time the window gains or loses focus; the spinner goes
     * off again when any message reaches messageHandler.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_partner_new_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefreshLLyt);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.red, R.color.red, R.color.red);

        initViews();
        bindClickListeners();
        loadShareUrl();
    }

    /**
     * A pull-to-refresh runs the same loads as returning to the screen, by calling onResume
     * directly.
     */
    @Override
    public void onRefresh() {
        onResume();
    }

    /**
     * Starts the white-list, notice and commission requests in parallel. The branch below reads
     * the partner flag already stored in APLike, so it can act on the previous white-list result
     * before the new one arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadWhiteList();
        loadNoticeCarousel();
        loadTotalCommission();
        if (APLike.getIsOpenParther()) {
            comeOnButton.setText("立即招募合伙人");
            loadSubordinateCount();
        } else {
            comeOnButton.setText("敬请期待");
        }
    }

    /**
     * 获取总钱数
     */
    private String realTimeData;
    /**
     * Sends the login key to the totalCommission endpoint. A parsed reply arrives as message
     * 16403; any exception, including a failed parse, arrives as 16404.
     */
    private void loadTotalCommission() {
        // Offline, no request is sent: the spinner stops and a no-network toast appears.
        if (!CommonUtils.isNetworkAvailable(PartnerAty.this)) {
            swipeRefreshLayout.setRefreshing(false);
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "recommender/totalCommission";
                        String json = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        Log.e("fk", "json==" + json);
                        BankInfo result = JsonResponseParser.parseCommissionResult(json);
                        CommonUtils.sendMessage(messageHandler, 16403, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16404);
                    }
                }
            }.start();
        }

    }

    /**
     * 获取实时数据
     */
    private void loadNoticeCarousel() {
        // Loads the notice strip text. A reply arrives as 16401 and a failure as 16402. Offline,
        // the default notices are shown at once instead.
        if (!CommonUtils.isNetworkAvailable(PartnerAty.this)) {
            swipeRefreshLayout.setRefreshing(false);
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            showDefaultNotice();
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "recommender/noticeCarousel";
                        // Kept in the field, not a local variable, so the handler can cache the
                        // exact text it showed.
                        realTimeData = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        CategoryInfo result = JsonResponseParser.parseStringListResult(realTimeData);
                        CommonUtils.sendMessage(messageHandler, 16401, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16402);
                    }
                }
            }.start();
        }

    }

    /**
     * 检查是否是白名单用户
     */
    private void loadWhiteList() {
        // Asks whether this login is on the white list. A parsed reply arrives as 16391 and a
        // failure as 16392. Both end in handleWhiteList or in clearing the partner flag.
        if (!CommonUtils.isNetworkAvailable(PartnerAty.this)) {
            swipeRefreshLayout.setRefreshing(false);
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);

        } else {
            new Thread() {
                @Override
                public void run() {
                    try {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "recommender/isWhilteList";
                        String json = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        ShopDetail result = JsonResponseParser.parseWhiteListResult(json);
                        CommonUtils.sendMessage(messageHandler, 16391, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16392);
                    }
                }
            }.start();
        }

    }

    // ***************************init views************************
    private void initViews() {
        Devcode.setDevCode("YOUR_DEV_CODE");
        onePartnerLayout = (LinearLayout) findViewById(R.id.iv_one_parther);
        twoPartnerLayout = (LinearLayout) findViewById(R.id.iv_two_parther);
        allMoneyView = (TextView) findViewById(R.id.tv_all_money);
        notificationWidget = (NotificationWidget) findViewById(R.id.notificationlayout);
        discipleNumberView = (TextView) findViewById(R.id.tv_disciple_number);
        followersNumberView = (TextView) findViewById(R.id.tv_followers_number);
        enlighteningLayout = (LinearLayout) findViewById(R.id.rl_enlightening);
        howToDoLayout = (LinearLayout) findViewById(R.id.rl_how_to_do);
        comeOnButton = (Button) findViewById(R.id.bt_come_on);
        discipleLayout = (LinearLayout) findViewById(R.id.ll_disciple);
        myFollowersLayout = (LinearLayout) findViewById(R.id.ll_my_followers);
        returnProportionView = (TextView) findViewById(R.id.tv_return_proportion);
        returnTwoProportionView = (TextView) findViewById(R.id.tv_return_two_proportion);
    }

    /**
     * All seven tappable views share this activity as their listener; onClick tells them apart by
     * view id.
     */
    private void bindClickListeners() {
        enlighteningLayout.setOnClickListener(this);
        howToDoLayout.setOnClickListener(this);
        comeOnButton.setOnClickListener(this);
        discipleLayout.setOnClickListener(this);
        myFollowersLayout.setOnClickListener(this);
        onePartnerLayout.setOnClickListener(this);
        twoPartnerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.rl_enlightening:
                intent = new Intent(PartnerAty.this, AddCommercialAty.class);
                bundle = new Bundle();
                bundle.putString("title", "分享页面");
                // The web page receives the login key as the LOGINKEY query parameter of the URL
                // that AddCommercialAty is given.
                bundle.putString("url",AppConfig.zeroCostBaseUrl+"zeroCost.html?LOGINKEY="+APLike.getLoginKey());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_how_to_do:
                intent = new Intent(PartnerAty.this, HowEnlighteningAty.class);
                bundle = new Bundle();
                bundle.putString("key_disciple", "value_followers");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.bt_come_on:
                // Logs the share link built from the static fields. Before the share URL reply
                // arrives both fields are empty, and the link is just "?recommenderNo=".
                Log.e("fk", "sharUrl + \"?recommenderNo=\" + sharUcode" + shareUrl
                        + "?recommenderNo=" + recommenderNo);
                // The link is built here on every click, from shareUrl and recommenderNo, rather
                // than taken from shareUrlWithNo.
                new ShareDialog(
                        PartnerAty.this,
                        "下载星汇通，推荐办POS,他的生意好，你的收益长,",
                        shareUrl + "?recommenderNo=" + recommenderNo,
                        "注册星汇通开始赚钱啦~").show();
                break;
            case R.id.ll_disciple:
                // The level-one list opens only when the partner flag is set; otherwise the tap
                // does nothing. The extra key_disciple picks which list MyFollowersAty shows.
                if (APLike.getIsOpenParther()) {
                    intent = new Intent(PartnerAty.this, MyFollowersAty.class);
                    bundle = new Bundle();
                    bundle.putString("key_disciple", "value_disciple");
                    bundle.putString("disciple_and_followers_share_key",
                            shareUrlWithNo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.ll_my_followers:
                // Same gate as above, but with value_followers, so the same activity shows the
                // second level.
                if (APLike.getIsOpenParther()) {
                    intent = new Intent(PartnerAty.this, MyFollowersAty.class);
                    bundle = new Bundle();
                    bundle.putString("key_disciple", "value_followers");
                    bundle.putString("disciple_and_followers_share_key",
                            shareUrlWithNo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // Both partner-level tiles open the same info dialog; nothing about the tapped level
            // is passed to it.
            case R.id.iv_one_parther:
                PartnerInfoDialog dialog = new PartnerInfoDialog(
                        PartnerAty.this);
                dialog.show();
                break;

            case R.id.iv_two_parther:
                PartnerInfoDialog dialog2 = new PartnerInfoDialog(
                        PartnerAty.this);
                dialog2.show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread and receives every background result. Each request uses one code for
     * success and the next for failure: 16401/16402 notices, 16403/16404 commission, 16391/16392
     * white list, 16389/16390 subordinate count, and 16393/16400 share URL.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply stops the pull-to-refresh spinner, whichever of the parallel requests
            // finishes first.
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // 下面是recommender(代理分享)接口
                case 16401:

                    CategoryInfo result = (CategoryInfo) msg.obj;
                    if (result != null) {
                        // "0000" is the success code. "0001" is checked but does nothing, and any
                        // other code is silently ignored.
                        if ("0000".equals(result.getCode())) {
                            // An empty label list falls back to the cached default notices, so the
                            // strip is never left blank by an empty reply.
                            if (result.getLabels().size() == 0) {
                                showDefaultNotice();
                            } else {
                                noticeList = result.getLabels();
                                if (noticeList != null) {
                                    notificationWidget.setMessages(noticeList);
                                    // Caches the raw JSON through APLike only after it has been
                                    // shown successfully.
                                    APLike.setRealTimeData(realTimeData);
                                }
                            }

                        } else if ("0001".equals(result.getCode())) {

                        }
                    }
                    break;
                case 16402:
                    showDefaultNotice();
                    break;
                // The progress dialog is dismissed here as well, since a white-list "Y" reply
                // starts the subordinate count, and that request shows the dialog.
                case 16391:
                    CommonUtils.dismissProgressDialog();
                    ShopDetail whiteListResult = (ShopDetail) msg.obj;
                    if (whiteListResult == null) {
                        // A null parse result is treated like a failed request: the partner flag
                        // is cleared, so the next onResume shows the coming-soon label.
                        APLike.setIsOpenParTher(false);
                        CommonUtils.showToast(PartnerAty.this, "请求异常",
                                Toast.LENGTH_SHORT);
                    } else {
                        handleWhiteList(whiteListResult);
                    }
                    break;
                case 16392:
                    APLike.setIsOpenParTher(false);
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(PartnerAty.this, "请求异常",
                            Toast.LENGTH_SHORT);
                    break;
                // Clears the in-flight guard before anything else, so a later refresh can request
                // the count again even if this reply fails.
                case 16389:
                    isLoadingSubCount = false;
                    CommonUtils.dismissProgressDialog();
                    PartnerDetail countResult = (PartnerDetail) msg.obj;
                    if (countResult == null) {
                        CommonUtils.showToast(PartnerAty.this, "请求异常",
                                Toast.LENGTH_SHORT);
                    } else {
                        handleSubordinateCount(countResult);
                    }
                    break;
                case 16390:
                    isLoadingSubCount = false;
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(PartnerAty.this, "请求异常",
                            Toast.LENGTH_SHORT);
                    break;
                // Response code "0" means success. It fills the static fields and precomputes
                // shareUrlWithNo for the follower screens; otherwise the server's errmsg is
                // toasted.
                case 16393:
                    RecommendResult shareResult = (RecommendResult) msg.obj;
                    if ("0".equals(shareResult.responseCode)) {
                        shareUrl = shareResult.url;
                        recommenderNo = shareResult.recommenderNo;
                        shareUrlWithNo = shareUrl + "?recommenderNo="
                                + recommenderNo;
                    } else {
                        CommonUtils.showToast(PartnerAty.this, shareResult.errmsg, Toast.LENGTH_SHORT);
                    }
                    break;
                // A failed share URL request is ignored here; the share fields keep their earlier
                // values.
                case 16400:
                    break;
                case 16403:
                    BankInfo allMoneyresult = (BankInfo) msg.obj;
                    if (allMoneyresult != null) {
                        if ("0000".equals(allMoneyresult.getCode())) {
                            Log.e("fk", "allMoneyresult.getContent().getTotal()=" + allMoneyresult.getAddress().getTotal());
                            // An empty total shows "0" instead of leaving the earlier text; "0001"
                            // and "0002" toast the server message.
                            if (!TextUtils.isEmpty(allMoneyresult.getAddress().getTotal())) {
                                allMoneyView.setText(allMoneyresult.getAddress().getTotal());
                            } else {
                                allMoneyView.setText("0");
                            }
                        } else if ("0001".equals(allMoneyresult.getCode())) {
                            CommonUtils.showToast(PartnerAty.this, allMoneyresult.getMessage(), 500);
                        } else if ("0002".equals(allMoneyresult.getCode())) {
                            CommonUtils.showToast(PartnerAty.this, allMoneyresult.getMessage(), 500);
                        }
                    }
                    break;
                // A failed commission request changes nothing apart from the spinner stop above.
                case 16404:
                    break;
                default:
                    CommonUtils.dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Parses the default notice JSON kept by APLike and shows its labels. If parsing throws
     * MyException, the stack trace is printed and the widget keeps whatever it showed before.
     */
    private void showDefaultNotice() {
        try {

            List<String> nitufList = JsonResponseParser.parseStringListResult(APLike.getRealTimeDefultData()).getLabels();
            Log.e("fk", "AP.getRealTimeDefultData()==" + APLike.getRealTimeDefultData());
            notificationWidget.setMessages(nitufList);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理WhiteList请求成功后的返回结果
     */

    private void handleWhiteList(ShopDetail whiteListResult) {
        // Only "0000" replies look at the shop's isWhiteList value; a value other than "Y" or "N"
        // leaves the flag and the views unchanged.
        if ("0000".equals(whiteListResult.getCode())) {
            String isWhiteList = whiteListResult.getShop().getIsWhiteList();
            Log.e("fk", "isWhiteList==" + isWhiteList);
            // "Y" turns partner mode on at once and starts the subordinate count without waiting
            // for the next onResume.
            if ("Y".equals(isWhiteList)) {
                APLike.setIsOpenParTher(true);
                comeOnButton.setText("立即招募合伙人");
                loadSubordinateCount();
            } else if ("N".equals(isWhiteList)) {
                APLike.setIsOpenParTher(false);
                comeOnButton.setText("敬请期待");
                returnProportionView.setText("0.00%");
                returnTwoProportionView.setText("0.00%");
            }
        } else if ("0001".equals(whiteListResult.getCode())) {
            CommonUtils.showToast(PartnerAty.this, "网络异常", 500);
        } else if ("0002".equals(whiteListResult.getCode())) {
            CommonUtils.showToast(PartnerAty.this, "请求异常", 500);
        }


    }

    /**
     * A 方获取下级数
     */
    private void loadSubordinateCount() {
        // Offline, only a toast appears and the guard flag is left untouched. With a request
        // already in flight, the call does nothing at all.
        if (!CommonUtils.isNetworkAvailable(PartnerAty.this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else if (!isLoadingSubCount) {
            // Set on the main thread before the thread starts, so a white-list "Y" reply and
            // onResume running close together still send only one request.
            isLoadingSubCount = true;
            CommonUtils.showProgressDialog(PartnerAty.this);
            new Thread() {
                @Override
                public void run() {
                    try {

                        // 获取下级
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "recommender/mySubordinateCount";
                        String json = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        PartnerDetail result = JsonResponseParser
                                .parseRecommendStats(json);
                        CommonUtils.sendMessage(messageHandler,
                                16389, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16390);
                    }
                }
            }.start();
        }
    }

    /**
     * 处理A 方获取下级数请求成功后的返回结果
     */

    protected void handleSubordinateCount(PartnerDetail countResult) {
        // Only "0000" fills the counts. Code "2" forces a logout, and any other code shows a
        // toast.
        if ("0000".equals(countResult.code)) {
            // A reply without its data or level entries changes nothing on screen.
            if (countResult.data == null || countResult.data.levelOne == null || countResult.data.levelTwo == null) return;
            String levelOneCount = countResult.data.levelOne.count;
            String levelTwoCount = countResult.data.levelTwo.count;
            String aProfitProportion = countResult.data.levelOne.rebate;
            String b_ProfitProportion = countResult.data.levelTwo.rebate;
            // Each level is updated only when its count is non-empty, so a missing count keeps the
            // previous number on screen.
            if (countResult.data != null && (!TextUtils.isEmpty(levelOneCount))) {
                AppConfig.logInfo("balanceResult.content.subCount----" + countResult.data.levelOne.count);
                if ("".equals(levelOneCount)) {
                    discipleNumberView.setText("0");
                } else {

                    discipleNumberView.setText("" + levelOneCount);
                }
                if (!TextUtils.isEmpty(aProfitProportion)) {
                    // The rebate is a fraction shown as a percentage using Java's double
                    // formatting: "0.5" becomes 0.5 * 100 = 50.0, shown as "50.0%分润". A value that
                    // is not a number makes parseDouble throw.
                    returnProportionView.setText(Double.parseDouble(aProfitProportion) * 100 + "%分润");
                }

            }
            if (countResult.data != null && (!TextUtils.isEmpty(levelTwoCount))) {
                AppConfig.logInfo("balanceResult.content.subCount----" + countResult.data.levelOne.count);
                if ("".equals(levelTwoCount)) {
                    followersNumberView.setText("0");
                } else {
                    followersNumberView.setText("" + levelTwoCount);
                }
                if (!TextUtils.isEmpty(b_ProfitProportion)) {
                    returnTwoProportionView.setText(Double.parseDouble(b_ProfitProportion) * 100 + "%分润");
                }
            }

        } else {
            if (countResult != null) {
                // Code "2" ends the session. APLike.logOut runs, the login screen opens and this
                // activity finishes, right away if there is no message or after the user confirms
                // it.
                if ("2".equals(countResult.code)) {
                    if (!TextUtils.isEmpty(countResult.message)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                PartnerAty.this);
                        builder.setMessage(countResult.message);
                        // The dialog cannot be dismissed with back or an outside tap, so the
                        // logout always runs before the user can go on.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        APLike.logOut(PartnerAty.this);
                                        startActivity(new Intent(
                                                PartnerAty.this, UILogin.class));
                                        finish();
                                    }
                                });
                        builder.show();
                    } else {
                        APLike.logOut(PartnerAty.this);
                        startActivity(new Intent(PartnerAty.this, UILogin.class));
                        finish();
                    }
                } else {
                    CommonUtils.showToast(PartnerAty.this, "响应异常",
                            Toast.LENGTH_SHORT);
                }
            } else {
                CommonUtils.showToast(PartnerAty.this, "响应异常",
                        Toast.LENGTH_SHORT);
            }
        }
    }

    // ******************************获取分享URL************************************
    private void loadShareUrl() {
        Log.e("fk", "requestShareUrl");
        // Called only from onCreate, so the share link is fetched once per activity instance. A
        // reply arrives as 16393 and a failure as 16400.
        if (!CommonUtils.isNetworkAvailable(PartnerAty.this)) {
            CommonUtils.showToast(this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginKey", APLike.getLoginKey());
                        String url = AppConfig.agentBaseUrl
                                + "qrcode/getUrl";
                        String json = HttpUtils.postText(params,
                                APLike.getLoginKey(), url);
                        RecommendResult result = JsonResponseParser
                                .parseRecommenderResult(json);
                        CommonUtils.sendMessage(messageHandler,
                                16393, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(messageHandler,
                                16400);
                    }
                }
            }.start();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the notice strip scrolling while the screen is hidden; it is not restarted here on
        // resume.
        notificationWidget.setScrolling(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued reply code before the handler reference is released, so no queued
        // result is applied to views after destruction.
        messageHandler.removeMessages(16389);
        messageHandler.removeMessages(16390);
        messageHandler.removeMessages(16391);
        messageHandler.removeMessages(16392);
        messageHandler.removeMessages(16393);
        messageHandler.removeMessages(16400);
        messageHandler.removeMessages(16401);
        messageHandler.removeMessages(16402);
        messageHandler.removeMessages(16403);
        messageHandler.removeMessages(16404);
        messageHandler = null;
    }
}
