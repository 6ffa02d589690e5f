/*
 * Exercises the level-one and level-two partner lists and the partner search screen against the
 * test server that the base class holds. setUp seeds a logged-in user who has twelve level-one
 * partners; the first of them has one partner of its own, with three WebData entries. Each test
 * opens a screen through open(), which stores the activity and its pull-to-refresh list in fields.
 * rows(), rowText() and puller() read those fields, so open() must run before any of them. Paging
 * is driven by calling the list's pull-up listener directly, then checking row counts, toasts and
 * the last request the server recorded.
 */
package com.telterix.CheersApp.models.partner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.partner.ui.activity.DiscipleAndFollowersSerarchAty;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleInfo;
import com.telterix.CheersApp.models.partner.ui.activity.MyFollowersAty;
import com.telterix.CheersApp.models.partner.ui.adapter.SearchFollowerAdapter;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.PartnerEndpoints;
import backend.Reply;
import backend.Req;
import backend.Store;
import backend.WebData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyFollowersAty (level-one and level-two partners) and DiscipleAndFollowersSerarchAty. */
public class PartnerListsTest extends AppTest {
    /**
     * Set only by open(); every helper below dereferences aty or list, so a helper called before
     * open() fails.
     */
    private Activity aty;
    private PullToRefreshListView list;

    /** Me, with twelve level-one partners 徒弟01..徒弟12; 徒弟01 has one partner of its own, 徒孙01. */
    @Before
    public void setUp() {
        Store.User me = loggedIn("13800000001");
        for (int i = 1; i <= 12; i++) {
            // The %02d format gives phones 13900000001 to 13900000012, and me.phone as the third
            // argument makes each of them one of my partners; the name set next is what the list
            // rows show.
            Store.User son = server.store.addUser(String.format("139000000%02d", i), "abc123", me.phone);
            son.name = String.format("徒弟%02d", i);
        }
        // Its third argument, 13900000001, is 徒弟01's phone, which gives 徒弟01 a lower count of 1
        // and makes this user the only entry in the level-two list.
        server.store.addUser("13700000001", "abc123", "13900000001").name = "徒孙01";
        // Three WebData entries under the grandson's phone; the level-two row later reads
        // "现有商户：3个", so this count drives that figure.
        for (int i = 0; i < 3; i++) {
            server.store.part(WebData.class).add("13700000001");
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent, int listId) {
        // setClass points the caller's intent at type, so callers supply only extras; setup()
        // takes the activity through create, start and resume.
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        aty = a;
        list = (PullToRefreshListView) a.findViewById(listId);
        return a;
    }

    private ListAdapter rows() {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // The ListView wraps the screen's adapter in a HeaderViewListAdapter because of the
        // pull-to-refresh header and footer, so it is unwrapped to count data rows only; null
        // means no adapter has been set yet, which the await conditions check before counting.
        return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    private String rowText(int row, int id) {
        // getView is called with no recycled view, so a fresh row is built from the adapter's
        // current item each time.
        View v = rows().getView(row, null, list.getRefreshableView());
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What the library calls when the user pulls the list's end and lets go. */
    private PullToRefreshBase.OnRefreshListener2<ListView> puller() {
        // The drag gesture can't be performed in Robolectric, so the library's private listener
        // field is read by reflection and called in place of a real pull.
        return ReflectionHelpers.getField(list, "mOnRefreshListener2");
    }

    private Req lastRequest() {
        // Only meaningful after at least one request has been received; an empty list throws an
        // index exception here.
        return server.received.get(server.received.size() - 1);
    }

    private Intent followers(String key) {
        // "key_disciple" chooses the level (value_disciple or value_followers), and the share key
        // supplies the link that the share button uses.
        return new Intent().putExtra("key_disciple", key).putExtra("disciple_and_followers_share_key", "http://s/r?recommenderNo=R1");
    }

    @Test
    public void levelOneListLoadsPagesOpensSearchAndShares() throws Exception {
        open(MyFollowersAty.class, followers("value_disciple"), R.id.list_myloan);
        // 2.2 s of main-looper time lets the screen's delayed first load run before the rows are
        // awaited.
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        // Ten of the twelve partners arrive on the first page, so a page holds ten rows.
        await(() -> rows() != null && rows().getCount() == 10);
        assertEquals("一级合伙人", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("徒弟01", rowText(0, R.id.tv_disciple_name));
        // 13900000001 is shown with its first three and last four digits kept and the middle four
        // masked.
        assertEquals("( 139****0001 )", rowText(0, R.id.tv_disciple_phone_code));
        assertEquals("下级徒弟:1个", rowText(0, R.id.tv_lower_disciple));

        // The second pull asks for pageNo 2, which holds the last two partners: 10 + 2 = 12 rows.
        puller().onPullUpToRefresh(list);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        await(() -> rows().getCount() == 12);
        assertEquals("2", lastRequest().param("pageNo"));
        assertEquals("徒弟12", rowText(11, R.id.tv_disciple_name));
        // A third pull finds nothing more, so the list stays at 12 and a toast is shown instead of
        // new rows.
        puller().onPullUpToRefresh(list);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        await(() -> "已经没有一级合伙人了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows().getCount());

        // The search entry passes "serarch_disciple" so that the search screen knows it is
        // searching level-one partners.
        aty.findViewById(R.id.ll_serarch_followers).performClick();
        Intent next = shadowOf(aty).getNextStartedActivity();
        assertEquals(DiscipleAndFollowersSerarchAty.class.getName(), next.getComponent().getClassName());
        assertEquals("serarch_disciple", next.getStringExtra("serarch_key"));
        aty.findViewById(R.id.bt_followers_come_on).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void levelTwoListShowsPartnersOfMyPartners() throws Exception {
        open(MyFollowersAty.class, followers("value_followers"), R.id.list_myloan);
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        // Only 徒孙01 is a partner of one of my partners, so the level-two list holds one row.
        await(() -> rows() != null && rows().getCount() == 1);
        assertEquals("二级合伙人", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("徒孙01", rowText(0, R.id.tv_followeres_name));
        assertEquals("现有商户：3个", rowText(0, R.id.tv_merchants_number));
        // Level two is fetched from its own endpoint, not the one level one uses.
        assertTrue(lastRequest().path.endsWith("recommender/myGrandsons"));
    }

    @Test
    public void searchFindsPartnersByNameOrShowsNone() throws Exception {
        // No share key is passed here; "serarch_key" alone tells the screen which kind of partner
        // to search for.
        open(DiscipleAndFollowersSerarchAty.class, new Intent().putExtra("serarch_key", "serarch_disciple"), R.id.serarch_listview);
        EditText search = (EditText) aty.findViewById(R.id.searchView);
        TextView none = (TextView) aty.findViewById(R.id.tv_no_data);
        search.setText("徒弟");
        // Typing alone does not search; the IME search action starts it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows().getCount() == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("徒弟01", rowText(0, R.id.tv_serarch_name));
        assertEquals("139****0001", rowText(0, R.id.tv_serarch_phone_code));
        // Search rows show the phone without parentheses and label the lower count differently
        // from the list screen.
        assertEquals("下级徒子徒孙:1个", rowText(0, R.id.tv_serarch_discipe_number));
        // a failed page is asked for again at the next pull-up
        server.on("/agentmobile/recommender/mySubordinate", r -> new Reply(500, "text/plain", null));
        // With the endpoint answering HTTP 500, this pull fails and only a toast results.
        puller().onPullUpToRefresh(list);
        await(() -> "请求异常".equals(ShadowToast.getTextOfLatestToast()));
        // Registering the partner endpoints again restores normal replies; the next pull must
        // still ask for page 2, which shows the failed page did not move the page counter forward.
        PartnerEndpoints.register(server);
        puller().onPullUpToRefresh(list);
        await(() -> rows().getCount() == 12);
        assertEquals("2", lastRequest().param("pageNo"));
        // The search term travels with every page request, not only with the first.
        assertEquals("徒弟", lastRequest().param("subName"));

        // A term that matches nobody clears the rows, shows the no-data view and toasts.
        search.setText("无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "已经没有徒弟了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(0, rows().getCount());

        // The request count is noted and the no-data view hidden first, so the checks below show
        // that an empty term sets the view visible again without sending anything.
        int sent = server.received.size();
        none.setVisibility(View.GONE);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(sent, server.received.size());

        // the adapter handed the list it already holds keeps its rows
        List<DiscipleInfo> people = new ArrayList<DiscipleInfo>();
        people.add(new DiscipleInfo());
        SearchFollowerAdapter adapter = new SearchFollowerAdapter(aty, people, "serarch_disciple");
        // setItems receives the same list instance the adapter was built with, and the count must
        // stay 1.
        adapter.setItems(people);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void searchWithoutKeyCloses() {
        // With no "serarch_key" extra, the screen toasts and finishes during creation.
        open(DiscipleAndFollowersSerarchAty.class, new Intent(), R.id.serarch_listview);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());
    }
}
