/*
 * Runs the signed-in home screen, which has a WebView showing a locally stored HTML page, a
 * swipe-to-refresh scroll area, an ad image carousel and a notice badge. Network work runs on
 * plain background threads or in OkHttpUtil callbacks. The threads report back by sending numbered
 * messages to the single handler, which updates views, APLike state, the notice database and files
 * on the UI thread. onResume picks the page file for the user type, loads it and calls onRefresh.
 * The homepage-info reply that follows decides whether the page or the guide page is downloaded
 * again. Commands sent from the page's JavaScript arrive in onFuncCall, which opens other screens.
 */
package com.telterix.CheersApp.models.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.ModelParser;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.webUtils.WebJSInterface;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.home.network.reqmodel.ReqNoticeNumModel;
import com.telterix.CheersApp.models.home.network.respmodel.ADInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainGNInfo;
import com.telterix.CheersApp.models.home.network.respmodel.RealNameAndJoinStatus;
import com.telterix.CheersApp.models.home.network.respmodel.RespMenuFlagModel;
import com.telterix.CheersApp.models.home.network.respmodel.RespNoticeNumModel;
import com.telterix.CheersApp.models.home.network.respmodel.MainItemInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainGroupInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainInfoResult;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListResult;
import com.telterix.CheersApp.models.home.ui.dialog.MessageDialog;
import com.telterix.CheersApp.models.home.ui.view.ImageCycleView;
import com.telterix.CheersApp.models.messageservice.network.reqmodel.ReqMessageModel;
import com.telterix.CheersApp.models.messageservice.network.respmodel.RespMessageModel;
import com.telterix.CheersApp.models.partner.network.respmodel.BankInfo;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.queryprofit.entity.QueryProfitItem;
import com.telterix.CheersApp.models.queryprofit.ui.activity.UIQueryProfit;
import com.telterix.CheersApp.models.realname.ui.activity.NewUIRealNameAU;
import com.telterix.CheersApp.models.recommendregister.ui.activity.UIShar;
import com.telterix.CheersApp.models.wecome.ui.activity.UiGuide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * The activity is its own refresh, click, list-scroll and JavaScript listener. Only onRefresh,
 * onClick and onFuncCall do any work here; the scroll, fragment and page-open callbacks are empty.
 */
public class UISubMain extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, WebJSInterface.JsActionListener {

    /**
     * 页面用来展示首页的资源界面
     */
    private WebView webView;
    /**
     * The two page paths are filled in onResume according to the user type, and only the matching
     * one is set. downloadPage and applyDownloadedPage choose between them through isTypeOneUser,
     * so they rely on onResume having run first.
     */
    private String fallbackPagePath;
    private String localPagePath;
    /**
     * 记录是否为类型一用户
     */
    private boolean isTypeOneUser;

    private ImageCycleView imageCycleView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    /**
     * Holds the carousel data. It starts from the list decoded from APLike storage in initViews
     * and stays null if that decode throws. Message 20504 replaces it and message 20486 appends to
     * it.
     */
    private ArrayList<ADInfo> adList;
    private NoticeDao messageStore;
    private TextView msgCountView;
    private String wifiIp;
    private String startTimestamp;
    private String pageName = "主页";

    private MainInfoResult homepageInfo;
    private MainGroupInfo adPicResult;
    /**
     * Blocks a second profit request while one is in flight. Every handler message clears it,
     * whatever its code, so any reply re-enables requestProfit.
     */
    private boolean requesting = false;

    /**
     * Holds the notices that refreshMessages last read from the database. The background thread in
     * checkNewMessages sets it to null before it opens the announcement screen.
     */
    public ArrayList<NoticeListVO> messageList = new ArrayList<NoticeListVO>();
    private List<NoticeListVO> cachedMessages = new ArrayList<NoticeListVO>();

    /**
     * Takes the orderId of the first notice in the latest server list. The same value is saved
     * with commonSaveData under the user name, and requestNoticeList reads it back as the
     * messageId parameter of the next request.
     */
    private String lastMessageId = "0";
    /**
     * 存放功能number
     */
    private List<MainGNInfo> gnInfoList = new ArrayList<MainGNInfo>();

    /**
     * Static handle to the activity, assigned in onCreate. Nothing in this class clears it.
     */
    public static UISubMain instance;

    /**
     * Stays 0 until checkNetworkType sees a wifi network (2) or a mobile network (1). requestAds
     * sends it as the net query value.
     */
    public int networkType = 0;

    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    private View noticeView;
    /**
     * Keeps the last reply from requestNoticeNum. The badge view it drives is noticeView, not
     * msgCountView.
     */
    public RespNoticeNumModel noticeNum;
    private WebJSInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftActivityCache.getInstance().putActivity(UISubMain.this);
        setContentView(R.layout.sub_main);
        instance = this;
        wifiIp = HttpUtils.getWifiIp(this);
        startTimestamp = HttpUtils.getTimestamp();
        messageStore = new NoticeDao(UISubMain.this);

        TCAgent.onPageStart(this, "UISubMain");

        // initViews has to run before initData, because the notice-list reply reaches the handler,
        // which touches refreshLayout and msgCountView.
        initViews();
        checkNetworkType();

        initData();

        registerPush();
    }

    /**
     * Sends the push-service registration ID to the server only when the ID is non-empty. The sign
     * is computed from the model after loginKey, osType and pushId are set. The shared OkHttpUtil
     * is told to hide its request dialog for this call. A failed request or a thrown exception
     * produces no visible effect, and a "0000" code only writes a log line.
     */
    private void registerPush() {
        String pushId = JPushInterface.getRegistrationID(this);
        try {
            if (!TextUtils.isEmpty(pushId)) {
                ReqMessageModel reqModel = new ReqMessageModel();
                reqModel.setLoginKey(APLike.getLoginKey());
                reqModel.setOsType("Android");
                reqModel.setPushId(pushId);
                reqModel.setSign(SignUtil.getSign(reqModel));
                OkHttpUtil.getInstance().setHideRequestDialog(true);
                OkHttpUtil.getInstance().sendRequest("Post", UISubMain.this, reqModel, AppConfig.frontBaseUrl + "allianceMessage/register", new RequestCallback<RespMessageModel>() {
                    @Override public void onResponse(Request request, RespMessageModel response) {
                        if (response != null && "0000".equals(response.getCode())) {
                            //上传成功
                            Log.e("fk", "上传极光注册ID成功");
                        }
                    }

                    @Override public void onError(Request request, String e) {
                    }
                });
            }
        } catch (Exception ex) { }
    }

    /**
     * Asks the server for the number of pending notices and shows or hides noticeView from the
     * reply. For example, a totalCount of "3" makes the view visible, while "0" or an empty value
     * hides it. A null response or null content leaves the view as it was.
     */
    private void requestNoticeNum() {
        ReqNoticeNumModel reqNoticeNumModel = new ReqNoticeNumModel();
        try {
            reqNoticeNumModel.setLoginKey(APLike.getLoginKey());
            OkHttpUtil.getInstance().sendRequest("Post", this, reqNoticeNumModel, AppConfig.agentBaseUrl + "recommender/noticeNum", new RequestCallback<RespNoticeNumModel>() {
                @Override public void onResponse(Request request, RespNoticeNumModel response) {
                    if (response != null) {
                        noticeNum = response;
                        if (response.getContent() != null) {
                            if (!TextUtils.isEmpty(response.getContent().getTotalCount()) && Integer.parseInt(response.getContent().getTotalCount()) > 0) {
                                noticeView.setVisibility(View.VISIBLE);
                            } else {
                                noticeView.setVisibility(View.GONE);
                            }
                        }

                    }
                }

                @Override public void onError(Request request, String e) {
                    Log.e("fk", "fail url==" + request.url());
                }
            });

        } catch (Exception ex) { }
    }

    /**
     * Maps the active connection to networkType. Wifi gives 2 and mobile data gives 1. With no
     * active network, or any other connection type, the field keeps its previous value, which is 0
     * on the first call.
     */
    private void checkNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //网络是wifi
                networkType = 2;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //网络是流量
                networkType = 1;
            }
        }
    }

    @SuppressLint("NewApi")
	private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sub_main_fre);
        // On the first layout pass, the distance the user must pull before a refresh starts is set
        // to the smaller of 60% of the parent's height and 200 dp. For example, a 1500 px parent
        // at density 3 gives min(900, 600) = 600 px. The value is written into
        // SwipeRefreshLayout's private field by reflection, and any failure is ignored, which
        // keeps the default.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						DisplayMetrics metrics = getResources()
								.getDisplayMetrics();
						float distanceToTriggerSync;
						distanceToTriggerSync = Math.min(
								((View) refreshLayout.getParent()).getHeight() * 0.6f,
								metrics.density * 200);
						try {
							Field field = SwipeRefreshLayout.class
									.getDeclaredField("mDistanceToTriggerSync");
							field.setAccessible(true);
							field.setFloat(refreshLayout,
									distanceToTriggerSync);
						} catch (Exception e) {
						}
						// The listener removes itself, so the trigger distance is computed once
						// and later layout passes do not recompute it.
						refreshLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.red, R.color.red, R.color.red);
        scrollView = (ScrollView) findViewById(R.id.sub_main_scroll);

        ((TextView) findViewById(R.id.h_header_title)).setText(getString(R.string.sub_main_title));

        noticeView = findViewById(R.id.msg_notice);
        findViewById(R.id.rl_msg_dialog).setOnClickListener(this);

        findViewById(R.id.h_left_tv).setVisibility(View.GONE);
        findViewById(R.id.h_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.h_right_tv).setBackgroundResource(R.drawable.lingd_icon);
        msgCountView = (TextView) findViewById(R.id.h_right_tv_tz);

        findViewById(R.id.h_right_tv).setOnClickListener(this);
        imageCycleView = (ImageCycleView) findViewById(R.id.sub_main_lb);
        try {
            // Restores the carousel from the serialized list in APLike storage. A decode failure
            // leaves adList null, and the carousel is filled only when the list has at least one
            // entry.
            adList = (ArrayList<ADInfo>) CommonUtils.decodeAdList(APLike.getImaList());
            Log.i("ad info", adList.toString());
        } catch (Exception e) {
        }
        if (adList != null && adList.size() > 0) {
            imageCycleView.setImageData(adList, adClickListener);
        }
        webView = (WebView) findViewById(R.id.sub_main_wv);

        // The bridge receives the handler and this activity as its listener. That is how page
        // commands reach onFuncCall and how messages such as 1 or 20512 can reach the handler from
        // the bridge.
        jsInterface = new WebJSInterface(this, handler);
        jsInterface.attachWebView(webView);
        jsInterface.setListener(this);
    }

    /**
     * Shows the cached page file whenever it exists, whether online or offline. Offline with no
     * file, it falls back to AppConfig.pageUrl, unless that is the empty string. Online with no
     * file, it fetches homepage info, and the reply to that triggers the page download.
     */
    public void loadHomePage() {

        File file = new File(APLike.getPageIndex());
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            if (file.exists()) {
                webView.loadUrl("file://" + APLike.getPageIndex());
                AppConfig.logError("================加载了本地页面===============");
            } else {
                if (!"".equals(AppConfig.pageUrl)) {
                    webView.loadUrl(AppConfig.pageUrl);
                }
            }
        } else {
            if (file.exists()) {
                AppConfig.logInfo("AP.getPageIndex()" + APLike.getPageIndex());
                webView.loadUrl("file://" + APLike.getPageIndex());
                AppConfig.logError("================加载了本地页面===============");
            } else {
                AppConfig.logError("================第一次加载了资源页面===============");
                requestHomepageInfo("startInit");
            }
        }
    }

    private void initData() {
        requestNoticeList();
    }

    /**
     * An empty list is not written, so the database call only ever gets at least one notice.
     */
    private void saveMessages(List<NoticeListVO> items) {
        if (items.size() > 0) {
            this.messageStore.insertNotices(items);
        }
    }

    /**
     * The status label only appears in the log line. Any open add-dialog is dismissed before a new
     * one is shown, so repeated calls leave one dialog; the handler dismisses it when 20481 or
     * 20482 arrives. Offline, only a toast is shown and no message is ever sent.
     */
    private void requestHomepageInfo(final String status) {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            CommonUtils.dismissAddDialog();
            CommonUtils.showAddDialog(this);
            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("loginKey", APLike.getLoginKey());
                        param.put("osType", "Android");
                        param.put("version", "1");
                        String responseText = HttpUtils.postText(param, APLike.getLoginKey(), AppConfig.agentBaseUrl + "recommender/homepageInfo");
                        MainInfoResult response = JsonResponseParser.parseHomeInfo(responseText);
                        AppConfig.logError("======" + status + "====查询主页返回信息============" + response.toString());
                        // A parsed reply goes out as 20481. Any exception in the post or the parse
                        // goes out as 20482, which has no case of its own but still passes through
                        // the handler's common reset of dialogs and the refresh spinner.
                        CommonUtils.sendMessage(handler, 20481, response);
                    } catch (Exception ex) {
                        CommonUtils.sendMessage(handler, 20482);
                    }
                }

            }.start();
        }
    }

    /**
     * The bell button hides the count badge with INVISIBLE, which keeps its layout space, and
     * opens the notification list. The message row shows a dialog built from gnInfoList, so it
     * reflects the filtered function list from the last successful homepage reply.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            // 通知
            case R.id.h_right_tv:
                TCAgent.onEvent(UISubMain.this, pageName, "点击通知");
                msgCountView.setVisibility(View.INVISIBLE);
                Intent notice = new Intent(UISubMain.this, UINotificationList.class);
                startActivity(notice);
                break;
            case R.id.rl_msg_dialog:
                MessageDialog messageDialog = new MessageDialog(UISubMain.this,
                        gnInfoList, handler);
                messageDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * 检查用户缓存的消息
     *
     * @param newItems 最近接受到的新消息
     */
    private void checkNewMessages(final List<NoticeListVO> newItems) {
        // Runs on a background thread. A notice counts as seen only when the "app-param"
        // preference stored under its orderId equals that same orderId; a missing key reads as ""
        // and counts as unseen. If any are unseen, their orderIds are passed to the announcement
        // screen as "huancun".
        new Thread() {
            public void run() {
                try {
                    List<String> huancun = new ArrayList<String>();
                    SharedPreferences sharedPref = UISubMain.this.getSharedPreferences("app-param", Context.MODE_PRIVATE);
                    if (newItems != null) {
                        for (NoticeListVO item : newItems) {
                            String orderId = item.orderId + "";
                            String readOr = sharedPref.getString(orderId, "");
                            if (!orderId.equals(readOr)) {
                                huancun.add(orderId);
                            }
                        }
                    }
                    // 如果存在未读的消息，启动消息通知
                    if (huancun.size() > 0) {
                        Intent intent = new Intent(UISubMain.this, UIAppGongGaoMessageShow.class);
                        intent.putStringArrayListExtra("huancun", (ArrayList<String>) huancun);
                        // messageList is cleared before the announcement screen starts. Exceptions
                        // anywhere in the scan are swallowed, which means no screen opens.
                        messageList = null;
                        startActivity(intent);
                    } else {
                        onNoNotice();
                    }
                } catch (Exception e) {
                }
            };
        }.start();
    }

    /**
     * 读取本地公告，筛选出未读的重要公告
     */
    private void refreshMessages() {
        // Reloads notices from the database and trims it to 60 rows. For example, with 75 rows the
        // code calls deleteNoticesFrom("0"), keeps entries 0 to 59 in the order queryNotices
        // returned them and inserts those 60 back. It then collects the IMPORTANT notices whose
        // isRead is not "1".
        try {
            messageList = new ArrayList<NoticeListVO>();
            messageList = (ArrayList<NoticeListVO>) this.messageStore.queryNotices();
            //查询数据库所有公告，取前60条
            if (messageList != null && messageList.size() > 60) {
                //更新数据库，数据库只保存最新的60条公告
                messageStore.deleteNoticesFrom("0");
                List<NoticeListVO> orderList = new ArrayList<NoticeListVO>();
                for (int i = 0; i < 60; i++) {
                    orderList.add(messageList.get(i));
                }
                messageList = (ArrayList<NoticeListVO>) orderList;
                messageStore.insertNotices(messageList);
            }
            List<NoticeListVO> newMassages = new ArrayList<NoticeListVO>();
            if (messageList != null && messageList.size() > 0) {
                for (int j = 0; j < messageList.size(); j++) {
                    NoticeListVO no = messageList.get(j);
                    // A null or any other isRead value counts as unread. Only level "IMPORTANT" is
                    // considered; every other level is ignored here.
                    if ("IMPORTANT".equals(no.level)) {
                        if ("1".equals(no.isRead)) {
                        } else {
                            newMassages.add(no);
                        }
                    }
                }
            }
            // A non-empty result goes to the handler as 20485, which passes the list to
            // checkNewMessages on a new thread.
            if (!newMassages.isEmpty()) {
                CommonUtils.sendMessage(handler, 20485, newMassages);
            } else {
                onNoNotice();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 获取公告消息列表
     */
    private void requestNoticeList() {
        // Fetches notices newer than the id saved for this user. A parsed reply is sent as 20483,
        // and a failure as 20484, which still rebuilds the unread list from the local database.
        // Offline, only a toast appears and the database is not read.
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> param = new HashMap<String, String>();
                        String lastId = APLike.commonReadData(UISubMain.this,
                                APLike.getUserName());
                        param.put("messageId", lastId);
                        param.put("loginKey", APLike.getLoginKey());
                        String responseText = HttpUtils.postText(param,
                                APLike.getLoginKey(), AppConfig.agentBaseUrl
                                        + "recommender/noticeList");
                        NoticeListResult response = JsonResponseParser.parseNoticeList(responseText);
                        CommonUtils.sendMessage(handler,
                                20483, response);
                    } catch (Exception ex) {
                        CommonUtils
                                .sendMessage(handler, 20484);
                    }
                }

            }.start();
        }
    }

    private void onNoNotice() {
    }

    /**
     * 请求广告列表
     */
    private void requestAds() {
        // Only the 20504 branch calls this, after the banner update time changes. It sends nothing
        // and shows no toast when offline. The query carries the user name, the device IP,
        // networkType and a timestamp built into the URL itself.
        if (CommonUtils.isNetworkAvailable(UISubMain.this)) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("loginKey", APLike.getLoginKey());
                        param.put("updateTime", APLike.getImaupdatetime());
                        String responseText = HttpUtils.fetchText(
                                "",
                                AppConfig.letouBaseUrl
                                        + "a?app=1&p=b&uid="
                                        + APLike.userName
                                        + "&ip="
                                        + HttpUtils.getDeviceIp()
                                        + "&net="
                                        + networkType + "&did=123&os=android&gps=39.512,83.123"
                                        + "&ts=" + HttpUtils.getTimestamp());

                        AppConfig.logInfo("inmageRev--星河广告在此！！！！！！！---"
                                + responseText
                                + "----------------------http://ads.example/a?app=1&p=b&uid="
                                + APLike.userName
                                + "&ip="
                                + HttpUtils.getDeviceIp()
                                + "&net="
                                + networkType
                                + "&did=123&os=android&gps=39.512,83.123"
                                + "&ts="
                                + HttpUtils.getTimestamp()
                                + "&test=1");
                        // Parsed items are sent as 20486, which appends them to adList. Any
                        // exception is sent as 20487, which redraws the carousel from adList or
                        // from the stored copy.
                        List<MainItemInfo> result = JsonResponseParser
                                .parseImagePathResults(responseText);
                        CommonUtils.sendMessage(handler, 20486, result);
                    } catch (Exception ex) {
                        CommonUtils.sendMessage(handler, 20487);
                    }
                }

            }.start();
        }
    }

    /**
     * 请求首页广告图片
     */
    private void requestAdPics() {
        // Fetches the home banner list together with the stored banner update time. A parsed reply
        // is sent as 20504 and a failure as 20505. The onRefresh call is what triggers this.
        if (CommonUtils.isNetworkAvailable(UISubMain.this)) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("loginKey", APLike.getLoginKey());
                        param.put("updateTime", APLike.getImaupdatetime());
                        param.put("osType", "Android");
                        param.put("version", "1");
                        String responseText = HttpUtils.postText(param, APLike.getLoginKey(), AppConfig.agentBaseUrl + "recommender/getHomePagePic");
                        MainGroupInfo response = JsonResponseParser.parseHomeBanners(responseText);
                        AppConfig.logInfo("云帆广告在此------" + responseText);
                        CommonUtils.sendMessage(handler, 20504, response);
                    } catch (Exception ex) {
                        AppConfig.logError("getImagePath--err==" + ex);
                        CommonUtils.sendMessage(handler, 20505);
                    }
                }

            }.start();
        }
    }

    private String currentImage;
    private String adType, adImageUrl, adLinkUrl;

    /**
     * Handles carousel taps. Entries whose desc is "0" carry a pipe-separated type string, and the
     * other entries carry a type that is either a "targets" payload or a plain URL. Taps at a
     * position past the end of adList do nothing, and any exception while opening is swallowed.
     */
    private ImageCycleView.CycleCallback adClickListener = new ImageCycleView.CycleCallback() {
        private String run;
        @Override
        public void onItemClick(ADInfo info, int position, View imageView) {
            try {
                if ("0".equals(info.getDesc())) {
                    AppConfig.logInfo("点击到-----云帆-----的广告！");
                    HashMap<String, String> gg = new HashMap<String, String>();
                    gg.put("广告内容", "第" + position + "个广告");
                    TCAgent.onEvent(UISubMain.this, pageName, "点击轮播广告");
                    if (adList != null && adList.size() > position) {
                        String run = adList.get(position).getType();
                        String[] split = run.split("\\u007C");
                        if (TextUtils.equals(split[0], "mobile")) {
                            if (TextUtils.equals(split[1], "web")) {
                                Intent it = new Intent(UISubMain.this, AddCommercialAty.class);
                                it.putExtra("title", split[2]);
                                it.putExtra("url", split[3]);
                                startActivity(it);
                            } else if (TextUtils.equals(split[1], "browser")) {
                                Intent adIntent = new Intent();
                                adIntent.setAction(Intent.ACTION_VIEW);
                                adIntent.setData(Uri.parse(split[2]));
                                startActivity(adIntent);
                            }
                        } else {
                            Intent adIntent = new Intent();
                            adIntent.setAction(Intent.ACTION_VIEW);
                            adIntent.setData(Uri.parse(run));
                            startActivity(adIntent);
                        }
                    }
                }
                else {
                    AppConfig.logInfo("点击到------星河的---广告！");
                    HashMap<String, String> gg = new HashMap<String, String>();
                    gg.put("广告内容", "第" + position + "个广告");
                    TCAgent.onEvent(UISubMain.this, pageName, "点击轮播广告");
                    if (adList != null && adList.size() > position) {
                        // This branch writes the anonymous class's run field; the branch above
                        // uses its own local run. A type containing "targets" goes to UIAdService
                        // as the "webcm" extra, and anything else is opened as a URI.
                        run = adList.get(position).getType();
                        if (run.contains("targets")) {
                            Intent intent = new Intent(UISubMain.this, UIAdService.class);
                            intent.putExtra("webcm", run);
                            startActivity(intent);
                        } else {
                            Intent adIntent = new Intent();
                            adIntent.setAction(Intent.ACTION_VIEW);
                            adIntent.setData(Uri.parse(run));
                            startActivity(adIntent);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Image loading goes through the shared ImageLoader instance, which loads each carousel
        // image into its view.
        @Override public void loadImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };

    /**
     * User type "1" selects page1.html and any other value selects page2.html, both under
     * files/download. The chosen path is stored as the page index before loadHomePage reads it.
     * onRefresh then always asks for homepage info, and a set isRefMain flag sends one more
     * request, tagged "onResume".
     */
    @Override protected void onResume() {
        super.onResume();
        if ("1".equals(APLike.getUserType())) {
            isTypeOneUser = true;
            localPagePath = getFilesDir() + "/download/page1.html";
            APLike.setPageIndex(this, localPagePath);
        } else {
            isTypeOneUser = false;
            fallbackPagePath = getFilesDir() + "/download/page2.html";
            APLike.setPageIndex(this, fallbackPagePath);
        }
        loadHomePage();

        onRefresh();

        if (APLike.isRefMain) {
            APLike.isRefMain = false;
            requestHomepageInfo("onResume");
        }
        // Counts notices whose isRead is not "1" and stores that count only when it is above zero.
        // For example, with 5 rows and 2 marked "1", the stored count becomes 3. With zero unread,
        // the earlier stored count stays and still drives the badge.
        List<NoticeListVO> messages = messageStore.queryNotices();
        int unread = 0;
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                NoticeListVO mess = messages.get(i);
                if ("1".equals(mess.isRead)) {

                } else {
                    unread++;
                }
            }
            if (unread > 0) {
                APLike.setReadMsgCount(this, unread);

            }
        }

        int msgCount = APLike.getReadMsgCount();
        if (msgCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            msgCountView.setText("" + msgCount);
        } else {
            msgCountView.setVisibility(View.INVISIBLE);
        }

        // Carousel playback is started here and stopped in onPause, so it runs only while the
        // screen is in front.
        imageCycleView.startPlay();
        requestNoticeNum();
    }

    @Override protected void onPause() {
        super.onPause();
        imageCycleView.stopPlay();
    }

    /**
     * Stops the carousel, dismisses both dialogs, closes the notice database and destroys the
     * WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(this, "UISubMain");
        imageCycleView.stopPlay();
        CommonUtils.dismissProgressDialog();
        CommonUtils.dismissAddDialog();
        messageStore.close();
        webView.destroy();
        // Queued replies for every code this class sends are removed before handler is set to
        // null.
        handler.removeMessages(20481);
        handler.removeMessages(20482);
        handler.removeMessages(20483);
        handler.removeMessages(20484);
        handler.removeMessages(20486);
        handler.removeMessages(20487);
        handler.removeMessages(20504);
        handler.removeMessages(20505);
        handler.removeMessages(20485);
        handler = null;
    }

    /**
     * Every message, whatever its code, first clears requesting, dismisses both dialogs and stops
     * the refresh spinner. Only then does the switch act on msg.what. msg.obj carries the parsed
     * reply for the codes that have one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            requesting = false;
            CommonUtils.dismissProgressDialog();
            CommonUtils.dismissAddDialog();
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 20485:
                    List<NoticeListVO> newNotices = (List<NoticeListVO>) msg.obj;
                    checkNewMessages(newNotices);
                    break;
                // A response code of "0" applies the homepage settings, and "2" logs the user out.
                // Any other code, or a null reply, changes nothing beyond the common reset above.
                case 20481:
                    // 刷新资源
                    homepageInfo = (MainInfoResult) msg.obj;
                    if (homepageInfo != null && "0".equals(homepageInfo.responseCode)) {
                        //引导页更新时间
                        if (!TextUtils.isEmpty(homepageInfo.guideUpdateTime)) {
                            AppConfig.logInfo("引导页是否更新时间-----" + APLike.guidUpdateTime);
                            //如果不相等更新下载引导页的url地址
                            if (!homepageInfo.guideUpdateTime.equals(APLike.guidUpdateTime)) {
                                if (!TextUtils.isEmpty(homepageInfo.guideSwitch) && "ON".equals(homepageInfo.guideSwitch)) {
                                    if (!TextUtils.isEmpty(homepageInfo.guideUrl)) {
                                        //下载引导页的数据
                                        new Thread(new Runnable() { @Override public void run() { downloadIndexHtml(AppConfig.agentBaseUrl + homepageInfo.guideUrl); } }).start();
                                    }

                                }
                            }
                            APLike.setGuidUpdateTime(UISubMain.this, homepageInfo.guideUpdateTime);
                        }

                        APLike.realNameStatus = homepageInfo.realNameStatus;
                        APLike.isRefMain = false;
                        APLike.menuAddress = AppConfig.agentBaseUrl + homepageInfo.menuAddress;
                        //说明第一次
                        if (TextUtils.isEmpty(APLike.getHomeUpdateTime())) {
                            downloadPage(APLike.menuAddress);
                            APLike.setHomeUpdateTime(UISubMain.this, homepageInfo.homeUpdateTime);

                        } else {
                            //如果当前的homeUpdateTime跟本地保存的相等
                            if (homepageInfo.homeUpdateTime.equals(APLike.getHomeUpdateTime())) {
                                if (!new File(APLike.getPageIndex()).exists()) {
                                    downloadPage(APLike.menuAddress);
                                }
                                webView.reload();
                            } else {
                                downloadPage(APLike.menuAddress);
                                APLike.setHomeUpdateTime(UISubMain.this, homepageInfo.homeUpdateTime);
                            }
                        }

                        // Only the exact string "ON" enables each switch; null or any other value
                        // turns it off.
                        if ("ON".equals(homepageInfo.recommenderSwitch)) {
                            APLike.isOpentjr = true;
                        } else {
                            APLike.isOpentjr = false;
                        }
                        //风险查询开关
                        if ("ON".equals(homepageInfo.riskSwitch)) {
                            APLike.setRiskQuery(UISubMain.this, true);
                        } else {
                            APLike.setRiskQuery(UISubMain.this, false);
                        }

                        APLike.audiRejectReason = homepageInfo.audiRejectReason;
                        APLike.subCount = homepageInfo.subCount;

                        // Keeps only the functions whose count parses to a number above zero. For
                        // example, counts "3", "0" and "x" keep only the first entry, because "x"
                        // throws and is skipped. An empty or null list clears gnInfoList, and a
                        // non-empty result scrolls the page back to the top.
                        if (homepageInfo != null && homepageInfo.list != null && homepageInfo.list.size() > 0) {
                            gnInfoList.clear();
                            for (int i = 0; i < homepageInfo.list.size(); i++) {
                                try {
                                    int num = Integer.parseInt(homepageInfo.list.get(i).count);
                                    if (num > 0) {
                                        gnInfoList.add(homepageInfo.list.get(i));
                                    }
                                } catch (Exception ex) { }
                            }
                        } else {
                            gnInfoList.clear();
                        }

                        if (gnInfoList.size() > 0) {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    } else if (homepageInfo != null && "2".equals(homepageInfo.responseCode)) {
                        // 返回用户未登录
                        if (!TextUtils.isEmpty(homepageInfo.showMsg)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UISubMain.this);
                            builder.setMessage(homepageInfo.showMsg);
                            builder.setCancelable(false);
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    APLike.logOut(UISubMain.this);
                                    startActivity(new Intent(UISubMain.this, UILogin.class));
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            APLike.logOut(UISubMain.this);
                            startActivity(new Intent(UISubMain.this, UILogin.class));
                            finish();
                        }
                    }
                    break;
                // When hasAdChanged reports a difference, each returned item becomes an ADInfo
                // holding the icon as type, name as image URL and url as link, plus every tag as
                // an extra image URL. Each one is appended to adList and the list is persisted
                // after every append. The carousel is redrawn whenever adList is non-null.
                case 20486:
                    List<MainItemInfo> imagerListValues = (List<MainItemInfo>) msg.obj;
                    if (hasAdChanged(imagerListValues)) {
                        if (imagerListValues != null && imagerListValues.size() > 0) {
                            for (int o = 0; o < imagerListValues.size(); o++) {
                                adType = imagerListValues.get(o).icon;
                                adImageUrl = imagerListValues.get(o).name;
                                adLinkUrl = imagerListValues.get(o).url;
                                ADInfo a = new ADInfo();
                                a.setLinkUrl(adLinkUrl);
                                a.setImageUrl(adImageUrl);
                                a.setType(adType);
                                List<String> tags = imagerListValues.get(o).tags;
                                for (int k = 0; k < tags.size(); k++) {
                                    currentImage = tags.get(k);
                                    a.getImageUrls().add(currentImage);
                                }
                                if (adList != null) {
                                    adList.add(a);
                                }
                                try {
                                    APLike.setImaList(UISubMain.this, adList);
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                    if (adList != null) {
                        imageCycleView.setImageData(adList, adClickListener);
                    }
                    break;
                // On an ad request failure, the in-memory list is used when non-empty. Otherwise
                // the stored list is decoded again, and a decode failure is printed and leaves the
                // carousel as it was.
                case 20487:
                    if (adList != null && !adList.isEmpty()) {
                        imageCycleView.setImageData(adList, adClickListener);
                    } else {
                        try {
                            ArrayList<ADInfo> cachedAdList = (ArrayList<ADInfo>) CommonUtils.decodeAdList(APLike.getImaList());
                            imageCycleView.setImageData(cachedAdList, adClickListener);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                // A result code of "0" with notices caps the badge at 60. For example, a stored
                // count of 55 plus 8 new notices shows "60", while 3 stored plus 2 new shows "5".
                // The list is then saved, its first orderId becomes the next request's starting
                // id, and refreshMessages rescans the database.
                case 20483:
                    NoticeListResult result = (NoticeListResult) msg.obj;
                    if ("0".equals(result.code)) {
                        if (result.list != null && result.list.size() > 0) {
                            int messageCount = APLike.getReadMsgCount();
                            msgCountView.setVisibility(View.VISIBLE);
                            if (result.list.size() + messageCount > 60) {
                                msgCountView.setText("60");
                            } else if (result.list.size() + messageCount > 0) {
                                msgCountView.setText((messageCount + result.list.size()) + "");
                            } else {
                                msgCountView.setVisibility(View.INVISIBLE);
                            }
                            saveMessages(result.list);
                            lastMessageId = result.list.get(0).orderId + "";
                            APLike.commonSaveData(UISubMain.this, APLike.getUserName(), lastMessageId);
                            refreshMessages();
                        } else {
                            refreshMessages();
                        }
                    }
                    break;
                case 20484:
                    refreshMessages();
                    break;
                // Page download results are chained here. 20496 stores the page path and sends 83,
                // which loads the file. 20497 resets the app update time to 0. 20498, sent when
                // storing the path throws, loads AppConfig.pageUrl instead.
                case 20496:
                    applyDownloadedPage();
                    break;
                case 20497:
                    APLike.setAppUpdateTime(UISubMain.this, 0L);
                    break;
                case 20498:
                    APLike.setPageIndex(UISubMain.this, AppConfig.pageUrl);
                    webView.loadUrl(AppConfig.pageUrl);
                    break;
                // Only code "0000" opens UIQueryProfit, passing the customer, recommender and
                // product commissions as "sh", "tjr" and "cp". Codes "0001" and "0002" show the
                // server message with a duration argument of 500; a null reply or any other code
                // does nothing.
                case 20488:
                    BankInfo profitInfo = (BankInfo) msg.obj;
                    if (profitInfo != null) {
                        if ("0000".equals(profitInfo.getCode())) {
                            Intent i = new Intent(UISubMain.this, UIQueryProfit.class);
                            i.putExtra("sh", profitInfo.getAddress().getCustomerCommission());
                            i.putExtra("tjr", profitInfo.getAddress().getRecommenderCommission());
                            i.putExtra("cp", profitInfo.getAddress().getProductCommission());
                            startActivity(i);
                        } else if ("0001".equals(profitInfo.getCode())) {
                            CommonUtils.showToast(UISubMain.this, profitInfo.getMessage(), 500);
                        } else if ("0002".equals(profitInfo.getCode())) {
                            CommonUtils.showToast(UISubMain.this, profitInfo.getMessage(), 500);
                        }
                    }
                    break;
                case 20489:
                    CommonUtils.showToast(UISubMain.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                // The check reads shopName; when it is "0", productName and teamName are passed to
                // WVA as "sh" and "tjr". Otherwise referrerName is shown as the toast text.
                case 20500:
                    QueryProfitItem profitItem = (QueryProfitItem) msg.obj;
                    if ("0".equals(profitItem.shopName)) {
                        Intent intent=new Intent(UISubMain.this,WVA.class);
                        intent.putExtra("sh",profitItem.productName);
                        intent.putExtra("tjr",profitItem.teamName);
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(UISubMain.this, profitItem.referrerName, Toast.LENGTH_SHORT);
                    }
                    break;
                case 20501:
                    CommonUtils.showToast(UISubMain.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                case 1320:
                    MainGNInfo lidataInfo = (MainGNInfo) msg.getData()
                            .getSerializable("lidata");
                    break;
                // The guide download sends its directory File. Any non-null value opens UiGuide
                // and reports success, while a null value or 20503 reports failure.
                case 20502:// 引导页下载完成
                    File file = (File) msg.obj;
                    if (file != null) {
                        Intent intent = new Intent(UISubMain.this, UiGuide.class);
                        startActivity(intent);
                        CommonUtils.showToast(UISubMain.this, "下载成功", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(UISubMain.this, "下载失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case 20503:
                    CommonUtils.showToast(UISubMain.this, "下载失败", Toast.LENGTH_SHORT);
                    break;
                // Banners are rebuilt only when the code is "0", items is non-empty, a stored
                // update time exists and it differs from the reply's updateTime. The rebuild
                // replaces adList with entries that keep desc, persists the list and the new time,
                // then calls requestAds to append more entries. A "0" reply with no items shows a
                // server-error toast.
                case 20504:
                    adPicResult = (MainGroupInfo) msg.obj;
                    if ("0".equals(adPicResult.responseCode)) {
                        if (adPicResult.items != null && adPicResult.items.size() > 0) {
                            Log.e("fk", "datetime==" + APLike.getImaupdatetime() + "   imaresult.updateTime=" + adPicResult.updateTime);
                            if (APLike.getImaupdatetime() != null) {
                                if (!APLike.getImaupdatetime().equals(adPicResult.updateTime)) {
                                    APLike.setImaupdatetime(UISubMain.this, adPicResult.updateTime);
                                    adList = new ArrayList<ADInfo>();
                                    for (int p = 0; p < adPicResult.items.size(); p++) {
                                        ADInfo a = new ADInfo();
                                        a.setLinkUrl(adPicResult.items.get(p).url);
                                        a.setImageUrl(adPicResult.items.get(p).name);
                                        a.setType(adPicResult.items.get(p).icon);
                                        a.setDesc(adPicResult.items.get(p).desc);
                                        adList.add(a);
                                    }
                                    try {
                                        APLike.setImaList(UISubMain.this, adList);
                                    } catch (IOException e) {
                                    }
                                    requestAds();
                                } else {
                                    AppConfig.logInfo("广告不用 更新 －－－－－－－－－" + APLike.getImaupdatetime());
                                }
                            }
                        } else {
                            CommonUtils.showToast(UISubMain.this, "服务端异常", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 20505:
                    CommonUtils.showToast(UISubMain.this, "服务端异常", Toast.LENGTH_SHORT);
                    break;
                // handler is also handed to WebJSInterface, MessageDialog and
                // CommonUtils.checkRealNameStatus. Code 1 opens real-name authentication, 83
                // reloads the stored page file, and 20512 stores the returned real-name status and
                // runs the check again.
                case 1:
                    Intent intent = new Intent(UISubMain.this, NewUIRealNameAU.class);
                    startActivity(intent);
                    break;
                case 83:
                    webView.loadUrl("file://" + APLike.getPageIndex());
                    break;
                case 20512:
                    RealNameAndJoinStatus status = (RealNameAndJoinStatus) msg.obj;
                    APLike.realNameStatus = status.getRealNameStauts();
                    CommonUtils.checkRealNameStatus(UISubMain.this, handler);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh and every onResume both come through here. Online, it requests homepage info
     * and banner pictures, and their replies stop the spinner. Offline, it shows a toast and stops
     * the spinner directly.
     */
    @Override
    public void onRefresh() {
        if (CommonUtils.isNetworkAvailable(UISubMain.this)) {
            requestHomepageInfo("onRefresh");
            requestAdPics();
        } else {
            CommonUtils.showToast(UISubMain.this, getString(R.string.no_net),
                    Toast.LENGTH_SHORT);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Commands are matched by substring in the order listed, and the first match wins. For
     * example, a command containing both "recommender" and "my_profit" opens the recommendation
     * screen. Since "menu_flag" is tested first, any command containing it goes to handleMenuFlag.
     * A null, empty or unmatched command shows a system-error toast.
     */
    @Override
    public void onFuncCall(String cmd, String thisObj) {
        Log.e("fk", "message==" + cmd);
        if (!TextUtils.isEmpty(cmd)) {
            String message = cmd.trim();
            if (message.contains("menu_flag"))
                // 全局的菜单标识
            {
                handleMenuFlag(message);
            } else if (message.contains("add_customer")) // 添加商户
            {
                openAddMerchant();
            } else if (message.contains("find_customer")) // 查询商户
            {
                openMerchantQuery();
            } else if (message.contains("my_account")) // 我的账户
            {
                openAccount();
            } else if (message.contains("sign_list")) // 协议签订列表
            {
                openSignList();
            } else if (message.contains("pos_help")) // 终端教程
            {
                openPosHelp();
            } else if (message.contains("recommender")) // 推荐注册
            {
                openRecommend();
            } else if (message.contains("my_profit")) // 我的收益
            {
                openProfit();
            } else if (message.contains("confrimPosOrder"))// 机具确认
            {
                openPosConfirm();
            } else if (message.contains("posPurchaseQuery"))// 机器采购单查询
            {
                openPosPurchaseQuery();
            } else if (message.contains("settlementCardChanged"))// 结算变更
            {
                openSettlementChange();
            } else if (message.contains("bindingPosList"))// 机具绑定
            {
                openPosBind();
            } else if (message.contains("risk_list"))// 风险处理
            {
                openRiskList();
            } else if (message.contains("posList"))// 机具查询
            {
                openPosQuery();
            } else if (message.contains("java|web")
                    || message.contains("java|weball"))// 网页打开
            {
                openWebPage(message);
            } else if (message.contains("java|browser"))// 打开浏览器
            {
                openBrowser(message);
            } else if (message.contains("java|app|uchat")) // 调起客服系统
            {
                // The customer-service form is "java|app|uchat|link", and the fourth field is
                // passed to CommonUtils.openLink. A false return from openLink has no effect.
                String[] temp = message.split("\\|");
                if (!CommonUtils.openLink(UISubMain.this, temp[3])) {
                }
            } else if (message.contains("java|call")) // 拨打电话热线方法
            {
                // For example, "java|call|123" opens the dialer prefilled with tel:123. The dial
                // intent only prefills the number and does not place the call.
                String[] temp = message.split("\\|");
                String number = temp[2];
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + number)));
            } else {
                CommonUtils.showToast(UISubMain.this, "系统异常", Toast.LENGTH_SHORT);
            }
        } else {
            CommonUtils.showToast(UISubMain.this, "系统异常", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 处理菜单的标示：消息中 @# 之后是菜单数据。
     * <p>
     * 需要实名时先校验实名状态，校验通过再打开菜单地址；否则直接打开菜单地址。
     *
     * @param message
     */
    private void handleMenuFlag(String message) {
        // Offline, only a toast is shown. The text between the first and second "@#" is parsed
        // into RespMenuFlagModel. If that model requires real-name status, AddCommercialAty opens
        // only when checkRealNameStatus returns true; otherwise it opens directly with the model's
        // url. A message without "@#" does nothing.
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {//如果没有网络
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }
        if (!TextUtils.isEmpty(message) && message.contains("@#")) {
            String realUrl = message.split("@#")[1];
            Log.e("fk", "menuFlag msg==" + message + "  url==" + realUrl);
            RespMenuFlagModel menuFlagModel = ModelParser.toModel(realUrl, RespMenuFlagModel.class);
            if (menuFlagModel.isIsRealName()) {//如果需要实名才能使用
                if (CommonUtils.checkRealNameStatus(UISubMain.this, handler)) {//如果已经实名，跳转
                    Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
                    intent.putExtra("url", menuFlagModel.getUrl());
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
                intent.putExtra("url", menuFlagModel.getUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * Each open* method below first checks connectivity and shows a toast instead of opening
     * anything when offline. The relative url extras are passed unchanged to AddCommercialAty or
     * WVA.
     */
    private void openPosPurchaseQuery() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
            intent.putExtra("title", "机具采购单查询");
            intent.putExtra("url", "myOrder.html");
            startActivity(intent);
        }
    }

    private void openSettlementChange() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {//如果没有网络
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
            intent.putExtra("title", "结算变更");
            intent.putExtra("url", "merchantMsg_changeApply.html");
            startActivity(intent);
        }
    }

    /**
     * Expects "java|web|title|url" or "java|weball|title|url". Commands that mention merchant
     * query always open merchantQuery.html with the given title. The POS purchase page, matched by
     * its title or by the url "pos/buyPos", also needs a passing real-name check and carries
     * canFinish=true.
     */
    private void openWebPage(String message) {
        String[] temp = message.split("\\|");
        // 商户查询
        if (message.contains("商户查询")) {
            if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
                CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
                intent.putExtra("title", temp[2]);
                intent.putExtra("url", "merchantQuery.html");
                startActivity(intent);

            }
        } else {
            if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
                CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
                intent.putExtra("title", temp[2]);
                intent.putExtra("url", temp[3]);
                if (TextUtils.equals("机具采购", temp[2]) || TextUtils.equals("pos/buyPos", temp[3])) {
                    if(CommonUtils.checkRealNameStatus(UISubMain.this, handler)){
                        intent.putExtra("canFinish", true);
                        startActivity(intent);
                    }

                } else {
                    startActivity(intent);
                }

            }
        }
    }

    private void openPosConfirm() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
            intent.putExtra("title", "机具到货");
            intent.putExtra("url", "pos/confrimPosOrder");
            startActivity(intent);

        }
    }

    private void openPosBind() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
            intent.putExtra("title", "机具绑定");
            intent.putExtra("url", "posBind.html");
            startActivity(intent);

        }
    }

    private void openRiskList() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
            intent.putExtra("title", "风险处理");
            // The current login key is appended to the risk list page as a query parameter when
            // the intent is built.
            intent.putExtra(
                    "url",
                    "html/risk/list.html?"
                            + "loginKey=" + APLike.getLoginKey());
            startActivity(intent);

        }
    }

    private void openPosQuery() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
            intent.putExtra("title", "机具查询");
            intent.putExtra("url", "posQuery.html");
            startActivity(intent);

        }
    }

    private void openRecommend() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, UIShar.class); //传递一个地址的参数
            intent.putExtra("title", "推荐注册");
            startActivity(intent);

        }
    }

    private void openPosHelp() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
            intent.putExtra("title", "终端教程");
            intent.putExtra("url", "def/updatePos");
            startActivity(intent);

        }
    }

    private void openSignList() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
            intent.putExtra("title", "协议签订");
            intent.putExtra(
                    "url",
                    "sign/toSignCustomerList");
            startActivity(intent);
        }
    }

    /**
     * 我的账户
     */
    private void openAccount() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // The account page opens only after CommonUtils.checkRealNameStatus returns true for
            // the current user.
            if (CommonUtils.checkRealNameStatus(UISubMain.this, handler)) {
                Intent intent = new Intent(UISubMain.this, WVA.class); //传递一个地址的参数
                intent.putExtra("title", "我的账户");
                intent.putExtra(
                        "url",
                        "account/accountList");
                startActivity(intent);
            }

        }
    }

    /**
     * The profit screen is not opened directly. It opens from the handler when the commission
     * request returns 20488 with code "0000".
     */
    private void openProfit() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            requestProfit();
        }
    }

    private void requestProfit() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // requesting stays true until the next handler message arrives. A second tap in that
            // time only shows the is-sending toast. The progress dialog is shown after the thread
            // starts, and the handler dismisses it.
            if (requesting) {
                CommonUtils.showToast(UISubMain.this, getString(R.string.is_sending),
                        Toast.LENGTH_SHORT);
            } else {
                requesting = true;
                new Thread() {
                    public void run() {
                        try {
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("loginKey", APLike.getLoginKey());
                            String responseText = HttpUtils
                                    .postText(param, APLike.getLoginKey(),
                                            AppConfig.agentBaseUrl + "recommender/totalCommission");
                            BankInfo response = JsonResponseParser
                                    .parseCommissionResult(responseText);
                            CommonUtils.sendMessage(handler, 20488,
                                    response);
                        } catch (Exception ex) {
                            CommonUtils.sendMessage(handler, 20489);
                        }
                    }

                }.start();
                CommonUtils.showProgressDialog(UISubMain.this);
            }
        }
    }

    private void openMerchantQuery() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // isOpentjr comes from recommenderSwitch in the last homepage reply. When it is on,
            // the merchant-query command opens the recommendation screen instead.
            if (APLike.isOpentjr) {
                Intent intent = new Intent(UISubMain.this, UIShar.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(UISubMain.this,
                        AddCommercialAty.class); // 传递一个地址的参数
                intent.putExtra("title", "商户查询");
                intent.putExtra("url", "merchantQuery.html");
                startActivity(intent);
            }
        }
    }

    private void openAddMerchant() {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (CommonUtils.checkRealNameStatus(UISubMain.this, handler)) {
                Intent intent = new Intent(UISubMain.this, AddCommercialAty.class); //传递一个地址的参数
                intent.putExtra("title", "新增商户");
                intent.putExtra("url", "newMerchant.html");
                startActivity(intent);
            }
        }
    }

    private void openBrowser(String msg) {
        if (!CommonUtils.isNetworkAvailable(UISubMain.this)) {
            CommonUtils.showToast(UISubMain.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (CommonUtils.checkRealNameStatus(UISubMain.this, handler)) {
                String[] temp = msg.split("\\|");
                Uri uri = Uri.parse(temp[2]);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    @Override
    public void onPageOpen(String cmd, String thisObj) {

    }

    /**
     * 下载Web页面到本地
     *
     * @param urlPath
     */
    private void downloadPage(final String urlPath) {
        // Streams the page at urlPath into page1.html or page2.html, as isTypeOneUser selects, in
        // 1 KB chunks. A missing file is created along with its parent folders first, and an
        // existing file is overwritten. Success sends 20496, which makes this the active page. Any
        // exception sends 20497.
        new Thread() {
            private File file;

            @Override
            public void run() {

                try {
                    URL url = new URL(urlPath);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    connection.getContentLength();

                    if (isTypeOneUser == true) {
                        file = new File(localPagePath);
                    } else {
                        file = new File(fallbackPagePath);
                    }
                    if (!file.exists()) {// 判断文件是否存在
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    int count = 0;
                    byte[] buff = new byte[1024];
                    OutputStream os = new FileOutputStream(file);
                    while ((count = in.read(buff)) != -1) {
                        os.write(buff, 0, count);
                    }
                    os.close();
                    in.close();
                    CommonUtils.sendMessage(handler,
                            20496);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.sendMessage(handler,
                            20497);
                }
            }
        }.start();
    }

    /**
     * 应用下载好的页面
     */
    private void applyDownloadedPage() {
        // Stores whichever page path matches the user type and sends 83, which loads that file
        // into the WebView. If storing the path throws, 20498 makes the WebView fall back to
        // AppConfig.pageUrl.
        try {
            if (isTypeOneUser == true) {
                APLike.setPageIndex(this, localPagePath);
            } else {
                APLike.setPageIndex(this, fallbackPagePath);
            }
            CommonUtils.sendMessage(handler, 83);
        } catch (Exception ex) {
            CommonUtils.sendMessage(handler, 20498);
        }
    }

    /**
     * Decides whether the ad items differ from adList. A null adList, more results than entries,
     * or an image URL mismatch at the same index all give true, and a null or empty result gives
     * false. For example, if results is shorter than adList and the leading entries match, the
     * loop reaches an index results lacks; the exception is caught and also gives true.
     */
    private boolean hasAdChanged(List<MainItemInfo> results) {
        boolean changed = false;
        try {
            if (adList != null) {
                int pointCount = adList.size();
                if (results != null) {
                    if (results.size() > pointCount) {
                        changed = true;
                    } else {
                        if (results.size() > 0) {
                            if (adList.size() > 0) {
                                for (int i = 0; i < adList.size(); i++) {
                                    if (!adList.get(i).getImageUrl().equals(
                                            results.get(i).name)) {
                                        changed = true;
                                        break;
                                    }
                                }
                            } else {
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = true;
            }
        } catch (Exception ex) {
            AppConfig.logError("checkBinerUpdata===err==" + ex);
            changed = true;
        }
        return changed;
    }

    /**
     * 下载引导页到应用私有存储的 MyDownLoad 目录
     */
    private void downloadIndexHtml(String urlPath) {

        // Runs on the thread started in the 20481 case. It writes the guide page to
        // files/MyDownLoad/index.html, deleting any earlier copy first. mkdir creates only that
        // one level under the app's files directory.
        try {
            URL url = new URL(urlPath);
            URLConnection connection = url.openConnection();
            InputStream in = connection.getInputStream();
            long length = connection.getContentLength();

            AppConfig.logInfo("contentLength = " + length);

            //应用私有目录下MyDownLoad目录路径
            String filePath = getFilesDir() + "/MyDownLoad/";

            //创建Download目录
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            AppConfig.logInfo("文件名字---" + dir.getName());
            AppConfig.logInfo("文件路径---" + dir.getPath());

            String fileName = filePath + "index.html";

            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }

            int count = 0;
            byte[] b = new byte[1024];
            OutputStream os = new FileOutputStream(fileName);
            while ((count = in.read(b)) != -1) {
                os.write(b, 0, count);
            }

            // AppConfig.assetPrefix is set to the full path of the written index.html. The
            // directory File, not the index file, is sent with 20502. Any exception sends 20503,
            // which shows the failure toast.
            AppConfig.assetPrefix = fileName;
            AppConfig.logInfo("文件名子是什么 ？---" + AppConfig.assetPrefix);

            CommonUtils.sendMessage(handler, 20502, dir);

            AppConfig.logInfo("download-finish");

            os.close();
            in.close();
        } catch (Exception e) {
            AppConfig.logError("download-finish" + e);
            CommonUtils.sendMessage(handler, 20503);
            e.printStackTrace();
        }
    }

}
