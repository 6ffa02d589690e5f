/*
 * Robolectric tests of the home tab UISubMain, built on the HomeTest helpers home(), confirm(),
 * started(), stored() and requests(). Server data is seeded through data and server.store before
 * the activity is built, because UISubMain requests it while starting. Loading runs off the main
 * thread, so results are polled with await instead of being read at once. The tests cover the
 * first load and later starts, the guide download, an expired session, banners, the page's confirm
 * commands, real-name gating and the message dialog.
 */
package com.telterix.CheersApp.models.home;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.home.ui.activity.UIAdService;
import com.telterix.CheersApp.models.home.ui.activity.UIMatterList;
import com.telterix.CheersApp.models.home.ui.activity.UINotificationList;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;
import com.telterix.CheersApp.models.home.ui.dialog.MessageDialog;
import com.telterix.CheersApp.models.home.ui.dialog.RealNameDialog;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.realname.ui.activity.NewUIRealNameAU;
import com.telterix.CheersApp.models.recommendregister.ui.activity.UIShar;
import com.telterix.CheersApp.models.wecome.ui.activity.UiGuide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import backend.AccountEndpoints;
import backend.Reply;
import backend.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends HomeTest {

    @Test
    public void homeLoadsMenuStatusSwitchesNoticesAndCounts() throws Exception {
        // Switches, two notices, a matter and a user tied to this user's phone are all seeded
        // before home() builds the activity.
        data.recommenderSwitch = true;
        data.riskSwitch = true;
        data.addNotice("系统升级", "NORMAL", "今晚升级");
        data.addNotice("费率调整", "NORMAL", "下月起调整");
        data.addMatter(user.phone, "待签约商户", 2, "sign/list.html?type=1");
        server.store.addUser("13800000007", "abc123", user.phone);
        // The server's status for this user; the home tab copies it into the static
        // APLike.realNameStatus.
        user.realNameStatus = "AUDITING";

        final UISubMain home = home();
        // the refresh that runs beside the first load may download the page again
        assertTrue(APLike.getPageIndex().endsWith("/download/page2.html"));
        // Waits until the downloaded page on disk contains confirm(this.value), the call through
        // which the page's buttons reach onJsConfirm (as HomeTest.confirm imitates).
        await(() -> new String(Files.readAllBytes(new File(APLike.getPageIndex()).toPath()), "UTF-8").contains("confirm(this.value)"));
        final TextView badge = (TextView) home.findViewById(R.id.h_right_tv_tz);
        // The badge must show "2", one per seeded notice, and the msg_notice marker must become
        // visible; both are set asynchronously.
        await(() -> "2".equals(badge.getText().toString()) && home.findViewById(R.id.msg_notice).getVisibility() == View.VISIBLE);
        assertEquals("AUDITING", APLike.realNameStatus);
        assertTrue(APLike.isOpentjr && APLike.getRiskQuery());
        // The one stored user seeded with this user's phone is reported as subCount "1".
        assertEquals("1", APLike.subCount);
        // stored() reads the local NoticeDao, so this proves both notices were saved, not just
        // counted.
        assertEquals(2, stored(home).size());
        // the device's push id goes up with the user's key
        await(() -> JPushInterface.getRegistrationID(home).equals(user.pushId));

        // the next start gets only the notice the server gained since
        data.addNotice("新产品上线", "NORMAL", "欢迎使用");
        final UISubMain again = home();
        // After the second start the local store holds three rows: the two kept from the first
        // start and the one added since.
        await(() -> stored(again).size() == 3);
        assertEquals("3", ((TextView) again.findViewById(R.id.h_right_tv_tz)).getText().toString());
        List<Req> noticeLists = requests("recommender/noticeList");
        // The last noticeList request carries messageId "2", matching the two notices already
        // stored, so the server is asked only for newer ones.
        assertEquals("2", noticeLists.get(noticeLists.size() - 1).param("messageId"));
    }

    @Test
    public void publishedGuideIsDownloadedAndOpened() throws Exception {
        // A published guide makes the home tab download it and start UiGuide; started() skips any
        // other activities launched first.
        data.publishGuide();
        home();
        started(UiGuide.class);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The downloaded guide is written to the path in AppConfig.assetPrefix.
        assertTrue(new String(Files.readAllBytes(new File(AppConfig.assetPrefix).toPath()), "UTF-8").contains("java:close"));
    }

    @Test
    public void leavingHomeWhileTheGuideDownloads() throws Exception {
        data.publishGuide();
        // The latch holds the guide request open until the activity has been destroyed, so the
        // download is still in flight during teardown.
        final CountDownLatch reply = new CountDownLatch(1);
        server.on("/agentmobile/home/guide.html", r -> {
            reply.await();
            return Reply.text("开户指南");
        });
        ActivityController<UISubMain> home = Robolectric.buildActivity(UISubMain.class, new Intent()).setup();
        // Waiting for the request to arrive makes the teardown happen mid-download and not before
        // the download begins.
        await(() -> !requests("home/guide.html").isEmpty());
        home.pause().stop().destroy();
        reply.countDown();
        // the download thread ends without an exception
        await(() -> ShadowLog.getLogsForTag("applog").stream().anyMatch(l -> l.msg.startsWith("download-finish")));
        // The await accepts any message starting with download-finish; this line then demands the
        // exact text, so a message with anything appended, such as an error, fails the test.
        assertTrue(ShadowLog.getLogsForTag("applog").stream().anyMatch(l -> l.msg.equals("download-finish")));
    }

    @Test
    public void expiredSessionLogsOutToLogin() throws Exception {
        // Replacing the user's key on the server makes the key the app holds stale, so the home
        // tab's first request comes back as expired.
        server.store.newLoginKey(user);
        final UISubMain home = Robolectric.buildActivity(UISubMain.class, new Intent()).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(AccountEndpoints.EXPIRED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the expiry dialog must open UILogin, clear the login status and finish the
        // home tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        started(UILogin.class);
        assertFalse(APLike.isLoginStatus());
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannersPlayAndOpenWhatTheirTypeSays() throws Exception {
        // Banner strings are pipe-separated: a web banner carries a title and url, a browser
        // banner only a url; the ad adds a third slide.
        data.addBanner("ff1014", "mobile|web|春季活动|http://example.com/spring.html");
        data.addBanner("1010ff", "mobile|browser|http://example.com/b.html");
        data.addAd("t1", "http://ads.example.com/targets/1", "10a010");
        UISubMain home = home();
        final ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
        // Three dots, one per slide, plus a banner image request show that the slides were built.
        await(() -> dots.getChildCount() == 3 && !requests("img/banner.png").isEmpty());
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_banner);
        int shown = pager.getCurrentItem();
        // Idling the main looper for three seconds must move the pager forward exactly one page,
        // so auto-play steps once in that time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown + 1, pager.getCurrentItem());

        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        // Pages 1 to 3 hold the slides in seeding order, so page 1 is the web banner, which opens
        // AddCommercialAty with its title and url.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(AddCommercialAty.class.getName(), web.getComponent().getClassName());
        assertEquals("春季活动", web.getStringExtra("title"));
        assertEquals("http://example.com/spring.html", web.getStringExtra("url"));
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        // The browser banner starts an intent whose data is its url.
        assertEquals("http://example.com/b.html", shadowOf(home).getNextStartedActivity().getDataString());
        ((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        // The ad slide opens UIAdService and passes its target url as webcm.
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(UIAdService.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ads.example.com/targets/1", ad.getStringExtra("webcm"));
    }

    @Test
    public void menuCommandsOpenTheirScreens() throws Exception {
        user.realNameStatus = "SUCCESS";
        UISubMain home = home();
        // Commands are sent only after the SUCCESS status has loaded, so none of them are blocked
        // by the real-name gate.
        await(() -> "SUCCESS".equals(APLike.realNameStatus));
        String a = AddCommercialAty.class.getName(), w = WVA.class.getName();
        // Each row holds the command, then the expected class name or intent action, then the
        // expected url extra or data string; UIShar takes no url, hence null. In the java|web row
        // for 商户查询 the url x is ignored and merchantQuery.html is opened, so that form is chosen
        // by its title.
        String[][] cases = {
                {"add_customer", a, "newMerchant.html"}, {"find_customer", a, "merchantQuery.html"},
                {"my_account", w, "account/accountList"}, {"sign_list", w, "sign/toSignCustomerList"},
                {"recommender", UIShar.class.getName(), null}, {"confrimPosOrder", w, "pos/confrimPosOrder"},
                {"posPurchaseQuery", a, "myOrder.html"}, {"settlementCardChanged", a, "merchantMsg_changeApply.html"},
                {"bindingPosList", a, "posBind.html"}, {"risk_list", w, "html/risk/list.html?loginKey=" + user.loginKey},
                {"posList", a, "posQuery.html"}, {"java|web|机具采购|pos/buyPos", w, "pos/buyPos"},
                {"java|web|商户查询|x", a, "merchantQuery.html"},
                {"menu_flag@#{\"isRealName\":true,\"url\":\"vipCenter.html\"}", a, "vipCenter.html"},
                {"java|browser|http://example.com/", Intent.ACTION_VIEW, "http://example.com/"},
                {"java|app|uchat|uchat://open", Intent.ACTION_VIEW, "uchat://open"},
                {"java|call|4000000000", Intent.ACTION_DIAL, "tel:4000000000"}};
        for (String[] c : cases) {
            confirm(home, c[0]);
            Intent i = shadowOf(home).getNextStartedActivity();
            // Intents without a component are compared by action and data. The command is used as
            // the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
            assertEquals(c[0], c[2], i.getComponent() != null ? i.getStringExtra("url") : i.getDataString());
        }
        // a command the page sends by navigating to LocalDevice.invoke(...)
        String invoke = "http://x/LocalDevice.invoke(" + URLEncoder.encode("{\"type\":\"002\",\"func\":\"pos_help\"}", "UTF-8") + ")";
        shadowOf(webView(home)).getWebViewClient().onReceivedError(webView(home), -2, "", invoke);
        assertEquals("def/updatePos", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // An unrecognised command only shows a toast.
        confirm(home, "unknown");
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
        // With no active network, a valid command shows the no_net toast and starts nothing.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        confirm(home, "posList");
        assertEquals(home.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void realNameGatedCommandsFollowTheStatus() throws Exception {
        UISubMain home = home();
        // logIn sets no status, so the home tab must load INIT from the server before the gate is
        // tested.
        await(() -> "INIT".equals(APLike.realNameStatus));
        confirm(home, "add_customer");
        // Under INIT, add_customer shows a RealNameDialog, and its close button dismisses it.
        RealNameDialog dialog = (RealNameDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        confirm(home, "my_account");
        // The dialog's main button opens NewUIRealNameAU.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        assertEquals(NewUIRealNameAU.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // pull to refresh brings the server's new status
        user.realNameStatus = "AUDITING";
        // onRefresh is called directly, as a pull to refresh would call it, to load the new
        // status.
        home.onRefresh();
        await(() -> "AUDITING".equals(APLike.realNameStatus));
        confirm(home, "java|browser|http://example.com/");
        // While the status is AUDITING even a browser command is refused with a toast, and nothing
        // is started.
        assertEquals("认证审核中，请您耐心等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void messageDialogShowsBadgesAndOpensLists() throws Exception {
        // Only a matter is seeded, with no notices, so only the matter marker should show.
        data.addMatter(user.phone, "待签约商户", 1, "sign/list.html?type=1");
        final UISubMain home = home();
        // A non-null noticeNum means the counts have loaded, so the dialog is opened with them in
        // place.
        await(() -> home.noticeNum != null);
        home.findViewById(R.id.rl_msg_dialog).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.matter_notice).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.personal_notice).getVisibility());
        dialog.findViewById(R.id.rl_matter_msg).performClick();
        assertEquals(UIMatterList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_msg_dialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_personal_msg).performClick();
        assertEquals(UINotificationList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening a list from the dialog also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
