/*
 * Searches a paged list of first- or second-level partners by name and shows the matches in a
 * pull-to-refresh list. onCreate reads the serarch_key extra to choose the endpoint URL and the
 * hint word, then builds the views and listeners. A keyboard search action, a pull-down or a
 * pull-up each sets pageNo and currentMode and then calls searchPartners. searchPartners posts
 * loginKey, pageNo and subName on a worker thread and sends the parsed DiscipleGroup, or a
 * failure, to handler on the main thread. showResult then replaces or appends the adapter items
 * according to currentMode, and lowers pageNo again when a pull-up page fails.
 */
package com.telterix.CheersApp.models.partner.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.telterix.CheersApp.models.partner.ui.adapter.SearchFollowerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索徒弟和徒孙（共用）
 */
public class DiscipleAndFollowersSerarchAty extends Activity {

    /**
     * Backing list given to the adapter; a new search clears it before its request is sent.
     */
    List<DiscipleInfo> items = new ArrayList<DiscipleInfo>();
    /**
     * pageNo starts at 1. A new search or a pull-down resets it to 1, and a pull-up adds one
     * before the request and takes it back when that request fails. It is sent as the pageNo
     * parameter.
     */
    int pageNo = 1;
    PullToRefreshListView pullListView;
    EditText searchEdit;
    SearchFollowerAdapter adapter;
    private String searchKey;
    private String hintLabel = "";
    /**
     * currentMode holds one of these three mode strings, or is empty before any search. showResult
     * and both failure paths compare against it to decide whether to replace or append items and
     * whether to lower pageNo.
     */
    private String refreshMode = "refresh";
    private String addMoreMode = "addmore";
    private String searchMode = "serarch";
    private String currentMode = "";
    TextView emptyView;
    LinearLayout backLayout;


    /**
     * Endpoint chosen by parseIntent; it stays null when the extra matches neither known key.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initViews, because initViews reads hintLabel for the hint
        // and searchKey for the adapter.
        setContentView(R.layout.aty_disciple_folloers_serarch_layout);
        parseIntent();
        initViews();
        bindListeners();
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.serarch_listview);
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pulldown_label));
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_label));
        pullListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_label));
        pullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.refreshing_label));
        // Hidden until a search returns at least one member; showResult then makes it visible.
        pullListView.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.searchView);
        // Makes the keyboard show a search key, so onEditorAction receives IME_ACTION_SEARCH.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setHint(" " + "搜索" + hintLabel);
        emptyView = (TextView) findViewById(R.id.tv_no_data);
        backLayout = (LinearLayout) findViewById(R.id.ll_serarch_pwd_back);
        // The adapter shares the items list and is also given searchKey.
        adapter = new SearchFollowerAdapter(this, items, searchKey);
        pullListView.setAdapter(adapter);

    }

    private void parseIntent() {
        Intent serarchIntent = getIntent();
        searchKey = serarchIntent.getStringExtra("serarch_key");
        // A missing or empty extra shows a toast and closes the screen.
        if (TextUtils.isEmpty(searchKey)) {
            CommonUtils.showToast(this, "数据异常", 500);
            finish();
        } else if ("serarch_disciple".equals(searchKey)) {
            url = AppConfig.agentBaseUrl + "recommender/mySubordinate";
            hintLabel = "徒弟";
        } else if ("serarch_followers".equals(searchKey)) {
            url = AppConfig.agentBaseUrl + "recommender/myGrandsons";
            hintLabel = "徒孙";
        }
    }

    private void bindListeners() {
        findViewById(R.id.ib_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled here; any other action returns false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1;
                    currentMode = searchMode;
                    // Clearing the list and resetting the adapter drops the previous query's rows
                    // first, so an empty query shows the empty view over a blank list.
                    items.clear();
                    adapter.setItems(items);
                    String keyStr = v.getText().toString();
                    if (TextUtils.isEmpty(keyStr)) {
                        emptyView.setVisibility(View.VISIBLE);
                        pullListView.setVisibility(View.GONE);
                    } else {
                        searchPartners(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 1 of the current text in refresh mode, and showResult
                // replaces the list with it.
                pageNo = 1;
                currentMode = refreshMode;
                searchPartners(String.valueOf(searchEdit.getText()));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is raised before the request so the worker sends the next page; the
                // failure paths lower it again.
                pageNo++;
                currentMode = addMoreMode;
                searchPartners(String.valueOf(searchEdit.getText()));
            }

        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Each message, success or failure, dismisses the progress dialog first.
            CommonUtils.dismissProgressDialog();
            switch (msg.what) {
                // Success message from searchPartners; obj is the parsed group and may be null.
                case 16389:
                    finishRefresh();
                    DiscipleGroup result = (DiscipleGroup) msg.obj;
                    // A null result only shows a toast; the list and views stay as they were.
                    if (result == null) {
                        CommonUtils.showToast(DiscipleAndFollowersSerarchAty.this, "请求异常", Toast.LENGTH_SHORT);
                        return;
                    }
                    showResult(result);
                    break;
                case 16390:
                    finishRefresh();
                    CommonUtils.showToast(DiscipleAndFollowersSerarchAty.this, "请求异常", Toast.LENGTH_SHORT);
                    // Only a failure on page 1 swaps in the empty view; a failed pull-up keeps the
                    // rows already shown.
                    if (pageNo == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        pullListView.setVisibility(View.GONE);
                    }
                    // The failed page is asked for again at the next pull-up.
                    if (currentMode.equals(addMoreMode)) pageNo--;
                    break;
            }
        }
    };

    private void searchPartners(final String subName) {
        // 对网络进行判断
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(DiscipleAndFollowersSerarchAty.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            emptyView.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
            finishRefresh();
            if (currentMode.equals(addMoreMode)) pageNo--;
            return;
        } else {
            CommonUtils.showProgressDialog(DiscipleAndFollowersSerarchAty.this);
            // The HTTP call runs off the main thread, and its result comes back through handler,
            // which updates the views.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("loginKey", APLike.getLoginKey());
                        // pageNo is read when the worker builds the map, after the caller has
                        // already set it.
                        map.put("pageNo", pageNo + "");
                        map.put("subName", subName);
                        Log.e("fk", "pagerNumber==" + pageNo);
                        Log.e("fk", "userName==" + subName);
                        Log.e("fk", "url==" + url);
                        String rev = HttpUtils.postText(map, APLike.getLoginKey(), url);
                        Log.e("fk", "DiscipleAndFollowersSerarchAty--rev==" + rev);
                        DiscipleGroup result = JsonResponseParser.parseSubordinateList(rev);
                        AppConfig.logError("====查询余额返回信息===" + rev.toString());
                        // The parsed result is sent even when it is null; handler reports that
                        // case as a request error.
                        CommonUtils.sendMessage(handler,
                                16389, result);
                    } catch (Exception e) {
                        AppConfig.logError("GET_BALANCE_FAIL--" + e);
                        CommonUtils.sendMessage(handler,
                                16390);
                    }
                }
            }.start();
        }
    }

    private void showResult(DiscipleGroup result) {
        // Only code 0000 changes the list; every other code shows a toast and at most adjusts the
        // views.
        if ("0000".equals(result.getCode())) {
            List<DiscipleInfo> temp = result.getMembers();
            // Null and empty member lists are handled the same way: a toast that there are no
            // more, and the empty view only in search mode, because a pull keeps the rows already
            // shown.
            if (temp == null) {
                CommonUtils.showToast(this, "已经没有" + hintLabel + "了", 500);
                if (currentMode.equals(searchMode)) {
                    emptyView.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }
            } else if (temp.size() == 0) {
                CommonUtils.showToast(this, "已经没有" + hintLabel + "了", 500);
                if (currentMode.equals(searchMode)) {
                    emptyView.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                pullListView.setVisibility(View.VISIBLE);
                // A pull-up appends the page; a pull-down or a new search replaces the list with
                // it.
                if (currentMode.equals(addMoreMode)) {
                    adapter.addItems(temp);
                } else if (currentMode.equals(refreshMode)) {
                    adapter.setItems(temp);
                } else if (currentMode.equals(searchMode)) {
                    adapter.setItems(temp);
                }
            }
        } else if ("0001".equals(result.getCode())) {
            CommonUtils.showToast(this, "响应异常", 500);
            if (pageNo == 1) {
                emptyView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
            }
        } else if ("0002".equals(result.getCode())) {
            CommonUtils.showToast(this, "响应异常", 500);
            if (pageNo == 1) {
                emptyView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
            }
        } else if ("0003".equals(result.getCode())) {
            // Code 0003 only shows a toast and leaves the list and views untouched.
            CommonUtils.showToast(this, "您的操作太频繁啦~", 500);
        }
        // A page the server refused is asked for again at the next pull-up.
        if (!"0000".equals(result.getCode()) && currentMode.equals(addMoreMode)) pageNo--;
    }

    /**
     * Stops the pull-to-refresh indicator; both handler messages and the no-network path call it.
     */
    public void finishRefresh() {
        pullListView.onRefreshComplete();
    }

}
