/*
 * Drives the home screen's notice flows under Robolectric, with notices seeded through the
 * inherited data object and read back through stored(). The first test opens the notification list
 * from home. Opening a row starts the web detail page and changes that notice's stored entry, and
 * edit mode's item boxes, select-all and delete buttons shrink the stored list. The second test
 * seeds IMPORTANT and NORMAL notices and walks the pop-up that home starts for the important ones.
 * It checks the loaded pages, which links get the login header, and the stored entries the pop-up
 * leaves behind.
 */
package com.telterix.CheersApp.models.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.home.ui.activity.UIAppGongGaoMessageShow;
import com.telterix.CheersApp.models.home.ui.activity.UINotificationList;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticesTest extends HomeTest {

    @Test
    public void notificationListOpensMarksReadAndDeletes() throws Exception {
        data.addNotice("系统升级", "NORMAL", "今晚升级");
        data.addNotice("费率调整", "NORMAL", "下月起调整");
        data.addNotice("新产品上线", "NORMAL", "欢迎使用");
        final UISubMain home = home();
        // Home loads notices without blocking, so the test waits until all three are stored before
        // checking the list's counts.
        await(() -> stored(home).size() == 3);
        // Tapping the header's notice entry hides the marker beside it on home.
        home.findViewById(R.id.h_right_tv).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.h_right_tv_tz).getVisibility());

        // started() supplies the intent home fired for the list, so the list opens as home asked
        // for it.
        UINotificationList list = Robolectric.buildActivity(UINotificationList.class, started(UINotificationList.class)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.noti_order_listview_1);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is notice 3, the one added last, so the list runs newest first.
        shadowOf(rows).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(WVA.class.getName(), detail.getComponent().getClassName());
        assertEquals("新产品上线", detail.getStringExtra("title"));
        assertEquals("3", detail.getStringExtra("messageId"));
        assertEquals("message/toDetail", detail.getStringExtra("url"));
        // Only the opened notice's entry goes from null to 1, and the order 3, 2, 1 is unchanged.
        assertEquals(Arrays.asList("3:1", "2:null", "1:null"), stored(list));

        TextView edit = (TextView) list.findViewById(R.id.h_right_tv);
        // Edit mode relabels the button and shows the bottom bar that holds the select-all and
        // delete buttons.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noti_order_lin).getVisibility());
        // populateItems makes the ListView create its row views, so getChildAt returns a row whose
        // box can be clicked.
        shadowOf(rows).populateItems();
        // Row 1 is notice 2, so ticking its box and deleting leaves notices 3 and 1.
        rows.getChildAt(1).findViewById(R.id.noti_item_box).performClick();
        list.findViewById(R.id.noti_order_del).performClick();
        assertEquals(Arrays.asList("3:1", "1:null"), stored(list));
        list.findViewById(R.id.noti_order_all).performClick();
        assertEquals(list.getString(R.string.tz_cancle), ((TextView) list.findViewById(R.id.noti_order_all)).getText().toString());
        // a notice unchecked after select all stays
        shadowOf(rows).populateItems();
        // The rows are now 3 and 1; unticking row 0 after select-all leaves only notice 1 ticked.
        rows.getChildAt(0).findViewById(R.id.noti_item_box).performClick();
        list.findViewById(R.id.noti_order_del).performClick();
        assertEquals(Arrays.asList("3:1"), stored(list));
        // After the two select-all presses, the last delete empties the store, and APLike's read
        // count falls to zero with it.
        list.findViewById(R.id.noti_order_all).performClick();
        list.findViewById(R.id.noti_order_all).performClick();
        list.findViewById(R.id.noti_order_del).performClick();
        assertEquals(0, stored(list).size());
        assertEquals(0, APLike.getReadMsgCount());
    }

    @Test
    public void importantNoticesPopUpAndAreMarkedRead() throws Exception {
        data.addNotice("停机维护", "IMPORTANT", "周日停机");
        data.addNotice("系统升级", "NORMAL", "今晚升级");
        data.addNotice("费率调整", "IMPORTANT", "下月起调整");
        home();
        // The huancun extra lists only the IMPORTANT ids, newest first: 3, then 1, with NORMAL
        // notice 2 left out.
        Intent popup = started(UIAppGongGaoMessageShow.class);
        assertEquals(Arrays.asList("3", "1"), popup.getStringArrayListExtra("huancun"));

        UIAppGongGaoMessageShow show = Robolectric.buildActivity(UIAppGongGaoMessageShow.class, popup).setup().get();
        WebView page = (WebView) show.findViewById(R.id.gonggao_webview);
        // The first listed id loads as agentBaseUrl plus message/toDetail with its messageId.
        assertEquals(AppConfig.agentBaseUrl + "message/toDetail?messageId=3", shadowOf(page).getLastLoadedUrl());
        // a link in the notice takes the login key to the app's own hosts only
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "http://example.com/news.html");
        // A null header map means the outside link was loaded without any extra headers.
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders());
        client.shouldOverrideUrlLoading(page, AppConfig.h5BaseUrl + "vipCenter.html");
        assertEquals(user.loginKey, shadowOf(page).getLastAdditionalHttpHeaders().get("LOGINKEY"));
        TextView next = (TextView) show.findViewById(R.id.gonggao_next);
        // The first press loads notice 1. Because 1 is the last id, the second press only relabels
        // the button, and the third press finishes the screen.
        next.performClick();
        assertEquals(AppConfig.agentBaseUrl + "message/toDetail?messageId=1", shadowOf(page).getLastLoadedUrl());
        next.performClick();
        assertEquals(show.getString(R.string.tz_close), next.getText().toString());
        next.performClick();
        assertTrue(show.isFinishing());
        // Both pop-up notices, 3 and 1, now read 1, while NORMAL notice 2 stays null.
        assertEquals(Arrays.asList("3:1", "2:null", "1:1"), stored(show));
        // The pop-up also leaves the key "1" with the value "1" in the app-param preferences.
        assertEquals("1", show.getSharedPreferences("app-param", Context.MODE_PRIVATE).getString("1", ""));
    }
}
