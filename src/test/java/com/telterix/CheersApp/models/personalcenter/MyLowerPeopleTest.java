/*
 * Drives the subordinates list screen under Robolectric against the test server's store, checking
 * paging, search by name, empty results and failure handling. setUp logs a user in and seeds
 * twelve subordinates, one second-level user and two WebData entries, so each test only opens the
 * screen and reads rows through the adapter. The helpers render a single row cell, type and click
 * a search, and fire the list's pull-up listener by reflection before running its delayed work.
 * lastRequest reads the newest request the server received, so the page number and login key can
 * be checked after each action.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.personalcenter.ui.activity.MyLowerPeople;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.Req;
import backend.Store;
import backend.WebData;

import static org.junit.Assert.assertEquals;

public class MyLowerPeopleTest extends AppTest {
    /**
     * The logged-in user: each seeded subordinate names this phone as referrer, and the screen
     * must send this user's loginKey.
     */
    private Store.User me;
    private MyLowerPeople screen;

    @Before
    public void setUp() {
        me = loggedIn("13800000001");
        for (int i = 1; i <= 12; i++) {
            // Phones run from 13900000011 (i=1, "139000000" + "11") to 13900000022. Name 王五 at i=5
            // makes a search for 王 match exactly one row, and the null name at i=12 makes the last
            // row show the placeholder.
            server.store.addUser("139000000" + (10 + i), "abc123", me.phone).name = i == 12 ? null : i == 5 ? "王五" : "李" + i;
        }
        // Referred by the first subordinate, so row 0's number column reads 1.
        server.store.addUser("13700000001", "abc123", "13900000011");
        // Two entries for the same first subordinate; row 0's merchants column then reads 2 and
        // row 1's reads 0.
        server.store.part(WebData.class).add("13900000011");
        server.store.part(WebData.class).add("13900000011");
    }

    /** Opened as the me tab's subordinates row opens it. */
    private void open() {
        screen = Robolectric.buildActivity(MyLowerPeople.class,
                new Intent(RuntimeEnvironment.getApplication(), MyLowerPeople.class)).setup().get();
    }

    private ListAdapter adapter() {
        ListAdapter a = ((PullToRefreshListView) screen.findViewById(R.id.list_lowerpeople)).getRefreshableView().getAdapter();
        // When the list has header or footer views its adapter is wrapped; unwrapping makes
        // getCount and getView see data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private String cell(int row, int id) {
        // A new row view (null convertView) is built straight from the adapter's data, with no
        // dependence on the list having laid out.
        View v = adapter().getView(row, null, new ListView(screen));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void search(String name) {
        ((EditText) screen.findViewById(R.id.ed_lowerpeople_serach)).setText(name);
        screen.findViewById(R.id.vtn_lowerpeople_serach).performClick();
    }

    /** The pull-up the list's own touch handling reports, and its 2 s delay. */
    private void pullUp() throws Exception {
        // The listener is taken from PullToRefreshBase's private field so a pull-up can be fired
        // without touch events.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list_lowerpeople);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    private Req lastRequest() {
        // Expects at least one received request; an empty list makes the index -1 and throws.
        return server.received.get(server.received.size() - 1);
    }

    @Test
    public void pagesAndSearchesSubordinatesByName() throws Exception {
        open();
        // The first page gives 10 of the 12 subordinates.
        await(() -> adapter().getCount() == 10);
        assertEquals("李1", cell(0, R.id.tv_lower_people_name));
        assertEquals("Tel:13900000011", cell(0, R.id.tv_lower_people_phone));
        assertEquals("1", cell(0, R.id.tv_lower_people_number));
        assertEquals("2", cell(0, R.id.tv_lower_people_merchants));
        assertEquals("0", cell(1, R.id.tv_lower_people_merchants));

        pullUp();
        // Page 2 appends the remaining 2 rows, giving 12.
        await(() -> adapter().getCount() == 12);
        assertEquals("2", lastRequest().param("pageNo"));
        // Row 11 is the subordinate seeded with a null name.
        assertEquals("(未实名认证)", cell(11, R.id.tv_lower_people_name));

        search("王");
        await(() -> adapter().getCount() == 1);
        assertEquals("王五", cell(0, R.id.tv_lower_people_name));
        // A search goes back to page 1 and replaces the rows instead of appending them.
        assertEquals("1", lastRequest().param("pageNo"));

        search("赵");
        await(() -> "已经没有下级了".equals(ShadowToast.getTextOfLatestToast()));
        // A search matching no one empties the list and shows the no-data layout.
        assertEquals(0, adapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_nodata_layout).getVisibility());
        assertEquals(me.loginKey, lastRequest().param("loginKey"));
    }

    @Test
    public void staleSessionShowsNetworkError() throws Exception {
        // The store issues a new key while the app keeps the old one, so the first page request
        // fails.
        server.store.newLoginKey(me);
        open();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedSearchLeavesNoStaleRows() throws Exception {
        open();
        await(() -> adapter().getCount() == 10);
        // The app still holds the previous key, so the page 2 request fails.
        server.store.newLoginKey(me); // the session expires: page 2 fails
        pullUp();
        await(() -> ShadowToast.shownToastCount() == 1);
        // With the current key restored, the next pull-up must ask for page 2 again, so a failed
        // page must not move the page counter on.
        APLike.setLoginKey(screen, me.loginKey);
        pullUp();
        await(() -> adapter().getCount() == 12);
        assertEquals("2", lastRequest().param("pageNo"));

        server.store.newLoginKey(me); // and the search fails
        search("王");
        await(() -> ShadowToast.shownToastCount() == 2);
        // The failed search leaves the list empty, with no rows from the earlier pages.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_nodata_layout).getVisibility());
    }
}
