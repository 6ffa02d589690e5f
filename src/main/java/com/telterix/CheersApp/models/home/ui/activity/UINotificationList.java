/*
 * Shows the notifications stored in NoticeDao, with an edit mode for bulk deletion. Loading trims
 * the store to at most 60 rows. Tapping a row marks it read, lowers the APLike count and opens WVA
 * with its title, message id and the "message/toDetail" path. The edit button toggles the
 * checkboxes and the delete bar, and select-all sets boxType on every row. Delete then either
 * removes the checked rows through deleteSelected or clears the table through deleteAll, depending
 * on the deleteAll flag.
 */
package com.telterix.CheersApp.models.home.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;
import com.telterix.CheersApp.models.home.ui.adapter.NoticeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表
 */
public class UINotificationList extends Activity implements View.OnClickListener {
    private NoticeDao notificationStore;
    private ListView notifyList;
    private TextView editButton;
    private NoticeListAdapter adapter;
    /**
     * True while checkboxes are hidden; the edit button flips it and its label between "编辑" and
     * "取消".
     */
    private boolean isNormalMode = true;
    /**
     * Drives the select-all button's label and whether its next press checks or unchecks every
     * row.
     */
    private boolean allChecked = false;
    /**
     * Records that select-all was used. The delete handler clears it if any row has been unchecked
     * since.
     */
    private boolean deleteAll = false;

    /**
     * Both loadNotifications and deleteAll replace this list. The adapter keeps its own reference,
     * so each replacement needs adapter.noticeList reassigned or a new adapter.
     */
    private List<NoticeListVO> notifications = new ArrayList<NoticeListVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationlist_1);

        notificationStore = new NoticeDao(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.h_header_title)).setText(R.string.tz_title_one);
        editButton = (TextView) findViewById(R.id.h_right_tv);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);
        findViewById(R.id.noti_order_all).setOnClickListener(this);
        findViewById(R.id.noti_order_del).setOnClickListener(this);

        notifyList = (ListView) findViewById(R.id.noti_order_listview_1);

        loadNotifications();

        notifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes notifications, which is the list the adapter was built over.
                NoticeListVO notification = notifications.get(position);
                int count = APLike.getReadMsgCount();

                // Only an unread notice changes the count, the stored row and the list. Reopening
                // a read one just opens the detail.
                if (!"1".equals(notification.isRead)) {
                    count--;
                    APLike.setReadMsgCount(UINotificationList.this, count);

                    notification.isRead = "1";
                    notificationStore.markNoticeRead(notification);
                    adapter.notifyDataSetChanged();
                }

                Intent actionIntent = new Intent(UINotificationList.this, WVA.class);
                actionIntent.putExtra("title", notification.title);
                // Concatenating with "" turns orderId into the string extra.
                actionIntent.putExtra("messageId", notification.orderId + "");
                actionIntent.putExtra("url", "message/toDetail");
                startActivity(actionIntent);


            }
        });
    }

    /**
     * 加载公告列表
     */
    private void loadNotifications() {
        notifications = notificationStore.queryNotices();
        AppConfig.logInfo("orderList--------" + notifications.size() + "---" + notifications.toString());
        Log.i("orderList", "orderList--------" + notifications.size() + "---" + notifications.toString());
        // Trimming: when more than 60 rows exist, the first 60 in queryNotices order are kept. The
        // table is cleared with deleteNoticesFrom("0") and those 60 are reinserted. For example,
        // 75 stored rows become 60 and 15 are dropped.
        if (notifications != null && notifications.size() > 60) {
            notificationStore.deleteNoticesFrom("0");
            List<NoticeListVO> lstTemp = new ArrayList<NoticeListVO>();
            for (int i = 0; i < 60; i++) {
                lstTemp.add(notifications.get(i));
            }

            notifications = lstTemp;
            notificationStore.insertNotices(notifications);
        }
        // A new adapter is built on each load, so after deleteSelected the edit state has to be
        // set on it again.
        adapter = new NoticeListAdapter(notifications, R.layout.notification_orderlist_item, this);
        notifyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Reads the adapter's static noticeList and collects every row whose boxType is set. For each
     * unread row it lowers the count, floored at zero, and removes the row from that list. It then
     * deletes the collected rows from the store and reloads from the database, which also
     * reapplies the 60-row trim. Returns false if any step throws.
     */
    public boolean deleteSelected() {
        try {
            List<NoticeListVO> noticeList = NoticeListAdapter.noticeList;
            List<NoticeListVO> lstDelete = new ArrayList<NoticeListVO>();

            int readCount = APLike.getReadMsgCount();
            if (noticeList != null && noticeList.size() > 0) {
                // Walking from the end means removing entry i does not shift entries not yet
                // visited.
                for (int i = noticeList.size() - 1; i >= 0; i--) {
                    if (noticeList.get(i).boxType) {
                        if (!"1".equals(noticeList.get(i).isRead)) {
                            if (readCount > 0) {
                                readCount--;
                                APLike.setReadMsgCount(this, readCount);
                            }
                        }

                        lstDelete.add(noticeList.get(i));
                        noticeList.remove(noticeList.get(i));
                        continue;
                    }

                }
            }

            notificationStore.deleteNotices(lstDelete);
            loadNotifications();
            adapter.noticeList = notifications;
            // Checkboxes stay visible after deleting, so the screen remains in edit mode.
            adapter.checkVisible = true;
            adapter.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void deleteAll() {
        // With every row gone none can be unread, so the count is reset to 0 rather than
        // decremented.
        notificationStore.deleteNoticesFrom("0");
        notifications = new ArrayList<NoticeListVO>();
        adapter.noticeList = notifications;
        APLike.setReadMsgCount(this, 0);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_left_tv:
                finish();
                break;
            case R.id.h_right_tv:
                if (isNormalMode) {// edit
                    isNormalMode = false;
                    editButton.setText("取消");
                    adapter.checkVisible = true;
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.noti_order_lin).setVisibility(View.VISIBLE);
                } else {// cancel
                    // 取消选择状态
                    isNormalMode = true;
                    editButton.setText("编辑");
                    adapter.checkVisible = false;
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.noti_order_lin).setVisibility(View.GONE);
                }
                break;
            case R.id.noti_order_all:
                // The first press checks every row; the next press unchecks them all and restores
                // the label.
                if (!allChecked) {
                    deleteAll = true;
                    allChecked = true;

                    TextView btnAll = (TextView) findViewById(R.id.noti_order_all);
                    btnAll.setText(getString(R.string.tz_cancle));

                    for (int i = 0; i < notifications.size(); i++) {

                        notifications.get(i).boxType = true;
                    }
                    adapter.notifyDataSetChanged();
                } else {// cancel
                    deleteAll = false;
                    TextView btnAll = (TextView) findViewById(R.id.noti_order_all);
                    btnAll.setText(getString(R.string.tz_all_sel));

                    allChecked = false;
                    for (int i = 0; i < notifications.size(); i++) {
                        notifications.get(i).boxType = false;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.noti_order_del:
                // 全选后又取消了某条，只删选中的
                for (NoticeListVO notification : notifications) {
                    if (!notification.boxType) {
                        deleteAll = false;
                    }
                }
                if (!deleteAll) {
                    deleteSelected();
                } else {// del all

                    deleteAll();
                    // Re-reads the store so notifications matches the table after it is cleared.
                    notifications = notificationStore.queryNotices();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the list and closes the NoticeDao opened in onCreate before the superclass
        // teardown.
        notifications = null;
        notificationStore.close();
        super.onDestroy();
    }
}
