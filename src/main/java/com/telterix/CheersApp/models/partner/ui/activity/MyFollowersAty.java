/*
 * Lists the user's first- or second-level partners page by page in a pull-to-refresh list, with
 * buttons that open search and share. initViews reads the key_disciple extra to pick the title,
 * the endpoint URL and the search key passed on to DiscipleAndFollowersSerarchAty. Each onResume
 * starts a pull-down through the stored listener. A pull-down clears items and loads page 1, and a
 * pull-up loads the next page, both after a 2 second delay. loadFollowers posts on a worker thread
 * and hands the parsed DiscipleGroup, or a failure, to handler. showResult appends members and
 * creates the adapter once, and finishLoading stops the indicator and refreshes the rows.
 */
package com.telterix.CheersApp.models.partner.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleGroup;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleInfo;
import com.telterix.CheersApp.models.partner.ui.adapter.FollowerListAdapter;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 徒弟和徒孙都在这里展示
 * <p>
 * 徒弟的标志是“value_disciple”，徒孙的标志是“value_followers”
 *
 */
public class MyFollowersAty extends Activity {
    PullToRefreshListView pullListView;
    List<DiscipleInfo> items = new ArrayList<DiscipleInfo>();
    FollowerListAdapter adapter;
    TextView titleView;
    LinearLayout backLayout;
    /**
     * Passed to the search screen as its serarch_key extra; it stays empty when key_disciple
     * matches neither value.
     */
    String searchKey = "";
    Bundle extras;
    private int pageNo = 1;
    String url = "";
    private LinearLayout emptyLayout;
    private String keyDisciple;
    String titleText = "";
    /**
     * False until showResult creates the adapter; a failed request sets it back to false, so the
     * next non-empty success builds a new adapter over items.
     */
    boolean adapterReady = false;
    /**
     * Static; holds the disciple_and_followers_share_key extra of the last created instance, which
     * the share button hands to ShareDialog.
     */
    private static String shareKey = "";
    private int firstVisible;
    /**
     * Kept so that onResume can start a pull-down itself through the same listener.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_followers_layout);
        initViews();
        bindListeners();
    }

    /**
     * 刷新页面
     */
    protected void onResume() {
        super.onResume();
        // On every resume, including the first, the refreshing header is shown after 200 ms and
        // the pull-down handler is called, so the list reloads from page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 在这里写上刷新的代码
                pullListView.setRefreshing(true);
                refreshListener.onPullDownToRefresh(pullListView);
            }
        }, 200);

    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.list_myloan);
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pulldown_label));
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_label));
        pullListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_label));
        pullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.refreshing_label));

        titleView = (TextView) findViewById(R.id.tv_title);
        backLayout = (LinearLayout) findViewById(R.id.ll_reset_pwd_back);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_null_data_show);

        extras = getIntent().getExtras();

        // Without extras the screen shows a toast and closes.
        if (extras == null) {
            CommonUtils.showToast(this, "数据异常", 500);
            finish();
        } else {
            keyDisciple = extras.getString("key_disciple");
            shareKey = extras.getString("disciple_and_followers_share_key");
            if ("value_disciple".equals(keyDisciple)) {
                titleText = "一级合伙人";
                titleView.setText(titleText);

                searchKey = "serarch_disciple";
                url = AppConfig.agentBaseUrl + "recommender/mySubordinate";

            } else if ("value_followers".equals(keyDisciple)) {
                titleText = "二级合伙人";
                titleView.setText(titleText);

                searchKey = "serarch_followers";
                url = AppConfig.agentBaseUrl + "recommender/myGrandsons";
            }
            APLike.setShowAllValue(false);
        }

    }

    private void bindListeners() {
        // The assignment also stores the listener in refreshListener for onResume.
        pullListView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is reset at once, but items is cleared only inside the delayed run, just
                // before the request, so the old rows stay visible during the 2 second wait.
                pageNo = 1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        items.clear();
                        loadFollowers();
                    }
                }, 2000);// 表示2000毫秒之后，自动执行当前run方法里面的代码块
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the following page after the same 2 second delay.
                pageNo++;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadFollowers();
                    }
                }, 2000);// 表示2000毫秒之后，自动执行当前run方法里面的代码块
            }

        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.ll_serarch_followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serarchIntent = new Intent(MyFollowersAty.this, DiscipleAndFollowersSerarchAty.class);
                // The search screen uses this key to choose its endpoint, so it searches the same
                // level that this screen lists.
                serarchIntent.putExtra("serarch_key", searchKey);
                startActivity(serarchIntent);

            }
        });

        findViewById(R.id.bt_followers_come_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog dialog = new ShareDialog(MyFollowersAty.this,
                        "下载星云付，推荐办POS,他的生意好，你的收益长,", shareKey, "注册星云付开始赚钱啦~");
                dialog.show();
            }
        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Both message kinds dismiss any progress dialog first.
            CommonUtils.dismissProgressDialog();
            switch (msg.what) {
                case 16389:
                    DiscipleGroup result = (DiscipleGroup) msg.obj;
                    if (result == null) {
                        CommonUtils.showToast(MyFollowersAty.this, "请求异常", Toast.LENGTH_SHORT);
                        return;
                    }
                    showResult(result);

                    // finishLoading runs after showResult, so notifyDataSetChanged covers the rows
                    // that showResult appended.
                    finishLoading();
                    break;
                case 16390:
                    // A failure hides the empty layout and marks the adapter as not ready, so
                    // finishLoading skips the row refresh and the next success creates a new
                    // adapter.
                    emptyLayout.setVisibility(View.GONE);
                    adapterReady = false;
                    CommonUtils.showToast(MyFollowersAty.this, "请求异常", Toast.LENGTH_SHORT);
                    finishLoading();
                    break;
            }
        }
    };

    private void loadFollowers() {
        // 对网络进行判断
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(MyFollowersAty.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            emptyLayout.setVisibility(View.GONE);
            finishLoading();
            return;
        } else {

            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("loginKey", APLike.getLoginKey());
                        // pageNo is read when the worker builds the map, after the delayed pull
                        // handler has run.
                        map.put("pageNo", pageNo + "");
                        String rev = HttpUtils.postText(map, APLike.getLoginKey(), url);
                        Log.e("fk", "rev==" + rev);
                        //JSON解析
                        DiscipleGroup result = JsonResponseParser.parseSubordinateList(rev);
                        AppConfig.logError("====查询余额返回信息===" + rev.toString());
                        // The parsed result is sent even when it is null; handler then only shows
                        // a request-error toast.
                        CommonUtils.sendMessage(handler,
                                16389, result);
                    } catch (Exception e) {
                        CommonUtils.sendMessage(handler,
                                16390);
                    }
                }
            }.start();
        }
    }

    private void finishLoading() {
        pullListView.onRefreshComplete();
        // Only when an adapter exists does it refresh the rows and move the selection one past the
        // first visible row; for example, a first visible position of 4 selects position 5.
        if (adapterReady) {
            adapter.notifyDataSetChanged();
            ListView listView = pullListView.getRefreshableView();
            firstVisible = listView.getFirstVisiblePosition();
            listView.setSelection(firstVisible + 1);
        }
    }

    private void showResult(DiscipleGroup result) {
        if ("0000".equals(result.getCode())) {
            List<DiscipleInfo> temp = result.getMembers();
            // Null or empty members only show a no-more toast and leave items, the views and the
            // adapter unchanged.
            if (temp == null) {
                CommonUtils.showToast(this, "已经没有" + titleText + "了", 500);
            } else if (temp.size() == 0) {
                CommonUtils.showToast(this, "已经没有" + titleText + "了", 500);
            } else {
                // Each page is appended to the shared items list, which the pull-down clears
                // before page 1 is loaded.
                items.addAll(temp);
                if (items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);

                } else {
                    emptyLayout.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                }

                String listType = extras.getString("key_disciple");
                // The adapter is created once, with items and the key_disciple type; later pages
                // rely on finishLoading calling notifyDataSetChanged.
                if (!adapterReady) {
                    adapter = new FollowerListAdapter(this, items, listType);
                    pullListView.setAdapter(adapter);
                    adapterReady = true;
                }
            }
        } else if ("0001".equals(result.getCode())) {
            CommonUtils.showToast(this, "数据获取异常", 500);
            emptyLayout.setVisibility(View.VISIBLE);

        } else if ("0002".equals(result.getCode())) {
            CommonUtils.showToast(this, "数据获取失败", 500);
            emptyLayout.setVisibility(View.VISIBLE);

        } else if ("0003".equals(result.getCode())) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadFollowers();
                }
            }, 200);// 表示200毫秒之后，自动执行当前run方法里面的代码块
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending results are removed before the field is cleared, so queued messages are not
        // delivered after destruction.
        handler.removeMessages(16389);
        handler.removeMessages(16390);
        handler = null;
    }
}
