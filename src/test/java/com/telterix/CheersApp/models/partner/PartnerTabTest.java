/*
 * Tests the partner tab: partner counts, commission rates, the rotating notice widget, pull-down
 * refresh, whitelist gating, an expired login, navigation from its rows and its two dialogs. setUp
 * logs in a user who has one partner, and that partner has one partner of his own. It keeps the
 * PartnerData part of the store, through which tests set the whitelist and the notices. It also
 * resets the two APLike values so that each test starts from the same static state. Tests fill in
 * the data before building the activity, because the screen loads as soon as it starts. One test
 * calls JsonResponseParser directly with an error reply.
 */
package com.telterix.CheersApp.models.partner;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.partner.ui.activity.HowEnlighteningAty;
import com.telterix.CheersApp.models.partner.ui.activity.MyFollowersAty;
import com.telterix.CheersApp.models.partner.ui.activity.PartnerAty;
import com.telterix.CheersApp.models.partner.ui.share.PartnerInfoDialog;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import backend.PartnerData;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PartnerAty with NotificationWidget and PartnerInfoDialog, and ShareDialog. */
public class PartnerTabTest extends AppTest {
    private Store.User me;
    private PartnerData data;
    private PartnerAty aty;

    @Before
    public void setUp() {
        me = loggedIn("13800000001");
        Store.User son = server.store.addUser("13800000002", "abc123", me.phone);
        server.store.addUser("13800000003", "abc123", son.phone);
        // whiteList and notices in this part decide what the server replies to the tab, so they
        // must be filled before the activity is built.
        data = server.store.part(PartnerData.class);
        // APLike is set through static calls; both values are reset here so that a flag or data
        // set by an earlier test is not what this test sees.
        APLike.setIsOpenParTher(false);
        APLike.setRealTimeData(null);
    }

    private String text(int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** Whether one of the notice switcher's two lines shows the text. */
    private boolean showsNotice(String line) {
        // The switcher alternates between its two TextView children, so the current line may sit
        // in either one; checking both avoids depending on which child is in front.
        ViewSwitcher notices = (ViewSwitcher) aty.findViewById(R.id.viewSwitcher1);
        return line.equals(((TextView) notices.getChildAt(0)).getText().toString())
                || line.equals(((TextView) notices.getChildAt(1)).getText().toString());
    }

    private Intent click(int id) {
        // Returns null when the click started no activity, which the off-whitelist test relies on.
        aty.findViewById(id).performClick();
        return shadowOf(aty).getNextStartedActivity();
    }

    @Test
    public void whitelistedUserSeesCountsCommissionNoticesAndRefreshes() throws Exception {
        // Whitelisting my phone unlocks the counts, rates and lists.
        data.whiteList.add(me.phone);
        data.notices.add("张先生刚招募了一位合伙人");
        data.notices.add("李女士本月分润已到账");
        me.customerCommission = new BigDecimal("12.50");
        ActivityController<PartnerAty> c = Robolectric.buildActivity(PartnerAty.class).setup();
        aty = c.get();

        // The followers count "1" is the grandson 13800000003; the second condition waits for the
        // commission to replace its "0" placeholder.
        await(() -> "1".equals(text(R.id.tv_followers_number)) && !"0".equals(text(R.id.tv_all_money)));
        assertEquals("1", text(R.id.tv_disciple_number));
        assertEquals("10.0%分润", text(R.id.tv_return_proportion));
        assertEquals("5.0%分润", text(R.id.tv_return_two_proportion));
        assertEquals("立即招募合伙人", text(R.id.bt_come_on));
        // The BigDecimal 12.50 is shown with its two decimals.
        assertEquals("12.50", text(R.id.tv_all_money));
        assertTrue(showsNotice("张先生刚招募了一位合伙人"));
        assertFalse(showsNotice("李女士本月分润已到账"));
        // Ten seconds of looper time step the switcher forward by one notice.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(showsNotice("李女士本月分润已到账"));

        // after a switch to another tab and back, the notices still step once per 10 s
        data.notices.add("王先生升级为一级合伙人");
        // Pausing and resuming reloads the notices, so the third one appears; one further 10 s
        // step must land on the first notice and not on the second, which shows that only one
        // timer is stepping.
        c.pause().resume();
        await(() -> showsNotice("王先生升级为一级合伙人"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(showsNotice("张先生刚招募了一位合伙人"));
        assertFalse(showsNotice("李女士本月分润已到账"));

        // taken off the screen, the notices stop stepping
        TextView line = (TextView) ((ViewSwitcher) aty.findViewById(R.id.viewSwitcher1)).getChildAt(1);
        // Removing the widget from its parent detaches it; the line's text must stay the same
        // through another ten seconds.
        View widget = aty.findViewById(R.id.notificationlayout);
        ((ViewGroup) widget.getParent()).removeView(widget);
        String shown = line.getText().toString();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(shown, line.getText().toString());

        // a new partner registers; pulling down loads the counts again
        server.store.addUser("13800000004", "abc123", me.phone);
        // onRefresh is the pull-down handler; calling it must raise the disciple count from 1 to 2
        // after the new registration.
        aty.onRefresh();
        await(() -> "2".equals(text(R.id.tv_disciple_number)));
    }

    @Test
    public void userOffTheWhitelistSeesComingSoonAndNoLists() throws Exception {
        // Only create and start run first, so both rate views can be blanked before resume;
        // "0.00%" appearing afterwards shows that the resume-time load writes them.
        ActivityController<PartnerAty> c = Robolectric.buildActivity(PartnerAty.class).create().start();
        aty = c.get();
        ((TextView) aty.findViewById(R.id.tv_return_proportion)).setText("");
        ((TextView) aty.findViewById(R.id.tv_return_two_proportion)).setText("");
        c.resume().visible();

        await(() -> "0.00%".equals(text(R.id.tv_return_proportion)));
        assertEquals("0.00%", text(R.id.tv_return_two_proportion));
        assertEquals("敬请期待", text(R.id.bt_come_on));
        assertFalse(APLike.getIsOpenParther());
        // Off the whitelist, neither list row starts an activity.
        assertNull(click(R.id.ll_disciple));
        assertNull(click(R.id.ll_my_followers));
        assertEquals("0", text(R.id.tv_disciple_number));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        APLike.setIsOpenParTher(true);
        // After newLoginKey the server refuses the key the app holds, which the expired-session
        // dialog below confirms.
        server.store.newLoginKey(me);
        aty = Robolectric.buildActivity(PartnerAty.class).setup().get();

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录已失效，请重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Confirming the dialog opens the login screen, finishes the tab and clears the stored
        // login key to an empty string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UILogin.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(aty.isFinishing());
        assertEquals("", APLike.getLoginKey());
    }

    @Test
    public void errorRepliesWithoutContentKeepTheirCodeAndMessage() throws Exception {
        // An error reply with only a code and a message and no content; each parser must still
        // return both.
        String expired = "{\"responseCode\":\"2\",\"showMsg\":\"登录已失效，请重新登录\"}";
        assertEquals("2", JsonResponseParser.parseRecommendStats(expired).code);
        assertEquals("登录已失效，请重新登录", JsonResponseParser.parseRecommenderResult(expired).errmsg);
        assertEquals("2", JsonResponseParser.parseAccountInfo(expired).responseCode);
        assertEquals("登录已失效，请重新登录", JsonResponseParser.parseBankCardInfo(expired).showMsg);
        // The commission parser is given the code as "0002", and it exposes the message through
        // getMessage().
        assertEquals("登录已失效，请重新登录", JsonResponseParser.parseCommissionResult(expired.replace("\"2\"", "\"0002\"")).getMessage());
    }

    @Test
    public void buttonsOpenListsPagesLevelInfoAndShare() throws Exception {
        data.whiteList.add(me.phone);
        me.recommenderNo = "R" + System.nanoTime(); // the share link is kept in statics across screens
        aty = Robolectric.buildActivity(PartnerAty.class).setup().get();
        // A one-element array lets the lambda keep the intent it got; every check clicks again
        // until the intent carries the link with the current recommenderNo.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = click(R.id.ll_disciple)) != null
                && next[0].getStringExtra("disciple_and_followers_share_key").endsWith("?recommenderNo=" + me.recommenderNo));
        assertEquals(MyFollowersAty.class.getName(), next[0].getComponent().getClassName());
        // The share link is the server base, the register page and the user's recommenderNo.
        assertEquals(server.base() + "/alliance-source/h5/register.html?recommenderNo=" + me.recommenderNo,
                next[0].getStringExtra("disciple_and_followers_share_key"));
        assertEquals("value_disciple", next[0].getStringExtra("key_disciple"));
        assertEquals("value_followers", click(R.id.ll_my_followers).getStringExtra("key_disciple"));
        Intent page = click(R.id.rl_enlightening);
        assertEquals(AddCommercialAty.class.getName(), page.getComponent().getClassName());
        // The zero-cost page's URL carries the current login key as LOGINKEY.
        assertEquals(server.base() + "/zerocost/zeroCost.html?LOGINKEY=" + me.loginKey, page.getStringExtra("url"));
        assertEquals(HowEnlighteningAty.class.getName(), click(R.id.rl_how_to_do).getComponent().getClassName());

        // The level-one icon opens the info dialog, and its OK button closes it.
        aty.findViewById(R.id.iv_one_parther).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PartnerInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_partner_info_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        aty.findViewById(R.id.bt_come_on).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Choosing WeChat closes the share dialog first; the failure toast appears only after the
        // main looper runs.
        share.findViewById(R.id.rl_social_share_wechat).performClick();
        assertFalse(share.isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals("微信分享失败了", ShadowToast.getTextOfLatestToast());
    }
}
