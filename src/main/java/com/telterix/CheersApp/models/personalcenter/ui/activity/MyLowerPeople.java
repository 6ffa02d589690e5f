/*
 * Shows a paged list of the current user's subordinates, fetched from the server, with more loaded
 * on pull-up and a restart from page one on search. onCreate requests page 1 with an empty name.
 * On a "0000" reply, loadLowerPeople appends the page to lowerPeopleList, which the adapter also
 * uses, so the list only grows until a search clears it. The pull-up listener and the search
 * button share pageNo and isSearching: the button resets both, and each later pull-up asks for the
 * next page with the search text or an empty name. Codes 0001 and 0002, onError and thrown
 * exceptions all roll pageNo back.
 */
package com.telterix.CheersApp.models.personalcenter.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.utils.SignUtil;
import com.telterix.CheersApp.models.personalcenter.network.reqmodel.ReqLowerPeopleModel;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.RespLowerPeopleDataModel;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.RespLowerPeopleModel;
import com.telterix.CheersApp.models.personalcenter.ui.adapter.LowerPeopleAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyLowerPeople extends Activity {

    private LinearLayout backLayout;
    private EditText searchEdit;
    private LinearLayout emptyLayout;
    private Button searchButton;
    private PullToRefreshListView listView;
    /**
     * The adapter is built around this same list instance in initViews, so addAll or clear here,
     * followed by notifyDataSetChanged, is what changes the rows.
     */
    private List<RespLowerPeopleDataModel> lowerPeopleList;
    private LowerPeopleAdapter adapter;
    /**
     * One-based page number sent to the server. A pull-up increments it before the request goes
     * out; a failed request puts it back to the page before the one it asked for.
     */
    private int pageNo = 1;
    /**
     * True only after the search button was tapped with non-empty text. Each pull-up re-reads the
     * edit box when it runs, so the filter used is whatever text is in the box at that moment.
     */
    private boolean isSearching = false;
    /**
     * Written only by refreshAndScroll, as the first visible row at the moment a page arrived.
     */
    private int firstVisiblePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_lowerpeple_layout);
        // Must exist before initViews, because the adapter is created with it there.
        lowerPeopleList = new ArrayList<>();
        initViews();
        // An empty name asks for the unfiltered list.
        loadLowerPeople("", pageNo);
        bindListeners();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata_layout);
        backLayout = (LinearLayout) findViewById(R.id.ll_lowerpeople_back);
        searchEdit = (EditText) findViewById(R.id.ed_lowerpeople_serach);
        searchButton = (Button) findViewById(R.id.vtn_lowerpeople_serach);
        listView = (PullToRefreshListView) findViewById(R.id.list_lowerpeople);
        // 设置上拉下拉文字
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pulldown_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_label));
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_label));
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.refreshing_label));
        // Only pulling from the end is enabled, so the empty onPullDownToRefresh never fires and
        // only the search button reloads page 1.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new LowerPeopleAdapter(this, lowerPeopleList);
        listView.setAdapter(adapter);
        // While the list has no rows, the no-data layout is shown in its place.
        listView.setEmptyView(emptyLayout);
    }

    private void loadLowerPeople(String name, int page) {
        try {
            ReqLowerPeopleModel lowerPeopleModel = new ReqLowerPeopleModel();
            lowerPeopleModel.setLoginKey(APLike.getLoginKey());
            lowerPeopleModel.setPageNo(page);
            lowerPeopleModel.setSearchName(name);
            // The sign is computed from the model itself, so it has to stay after the loginKey,
            // pageNo and searchName setters.
            lowerPeopleModel.setSign(SignUtil.getSign(lowerPeopleModel));
            OkHttpUtil.getInstance().sendRequest("Post", this, lowerPeopleModel, AppConfig.frontBaseUrl + "recommender/mySubordinate2", new RequestCallback<RespLowerPeopleModel>() {
                @Override
                public void onError(Request request, String errorMsg) {
                    Toast.makeText(MyLowerPeople.this, "网络异常", Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                    // Rolls back relative to the page this call asked for, not the current pageNo.
                    // For example, a failed request for page 3 leaves pageNo at 2, so the next
                    // pull-up asks for 3 again.
                    pageNo = page - 1;
                }

                @Override
                public void onResponse(Request request, RespLowerPeopleModel response) {
                    if (response != null) {
                        if ("0000".equals(response.getCode())) {
                            // Pages accumulate; only the search button empties the list.
                            lowerPeopleList.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            refreshAndScroll();
                            // An empty page means there are no more subordinates. pageNo is not
                            // rolled back, so after an empty page 4 the next pull-up asks for page
                            // 5.
                            if (response.getData().size() == 0) {
                                Toast.makeText(MyLowerPeople.this, "已经没有下级了", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("0001".equals(response.getCode())) {
                            Toast.makeText(MyLowerPeople.this, "网络异常", Toast.LENGTH_SHORT).show();
                            listView.onRefreshComplete();
                            pageNo = page - 1;
                        } else if ("0002".equals(response.getCode())) {
                            Toast.makeText(MyLowerPeople.this, "网络异常", Toast.LENGTH_SHORT).show();
                            listView.onRefreshComplete();
                            pageNo = page - 1;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            listView.onRefreshComplete();
            pageNo = page - 1;
        }

    }

    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the delayed request, and put back if that request fails. If
                // no search is active and the list is still empty when the request runs, it drops
                // back to 1 so the first page is retried.
                pageNo++;
                // The request goes out 2000 ms after the pull, and pageNo and isSearching are read
                // only then. A search tapped during that wait changes which page and filter this
                // pull uses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearching) {
                            loadLowerPeople(String.valueOf(searchEdit.getText()), pageNo);
                        } else {
                            if (lowerPeopleList.size() == 0) {
                                pageNo = 1;
                            }
                            loadLowerPeople("", pageNo);
                        }

                    }
                }, 2000);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old rows are cleared first so the new result replaces them, and paging
                // restarts at 1 for the new query.
                lowerPeopleList.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                // Blank text means a plain reload, so isSearching goes false and later pull-ups
                // send an empty name.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    isSearching = false;
                    loadLowerPeople("", pageNo);
                } else {
                    loadLowerPeople(String.valueOf(searchEdit.getText()), pageNo);
                    isSearching = true;
                }

            }
        });
    }

    /**
     * Called after a page is appended. It stops the pull indicator and selects the row after the
     * first visible one; for example, if row 10 was first visible, row 11 becomes the selection.
     */
    private void refreshAndScroll() {
        // 停止刷新
        listView.onRefreshComplete();
        // 再通知listview的ui刷新最新的数据
        adapter.notifyDataSetChanged();
        // 获取到当前listView 展示的第一个item 对应的 position
        ListView lv = listView.getRefreshableView();
        firstVisiblePosition = lv.getFirstVisiblePosition();
        lv.setSelection(firstVisiblePosition + 1);
    }

}
