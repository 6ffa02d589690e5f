/*
 * Tests the me tab: balance, subordinate count, real-name status and version; an expired session;
 * rows that open screens behind the real-name check; cache clearing and the clear it triggers in
 * web pages; log-out with push unbinding; a non-object log-out reply; and leaving while a reply
 * and the cache clear are still pending. setUp sets the APLike statics before logging in, because
 * the tab reads them when it loads. open() builds the tab with an explicit intent and is public
 * and static so that other tests can use it. Pending replies are held back by synchronizing on the
 * server store.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.ui.activity.CommonWebViewAty;
import com.telterix.CheersApp.bases.utils.StorageUtil;
import com.telterix.CheersApp.models.WVA;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.myaccount.ui.activity.MyAccountAcitivy;
import com.telterix.CheersApp.models.onlineservice.UIWVAProtocol;
import com.telterix.CheersApp.models.personalcenter.ui.activity.MyLowerPeople;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIFeedBack;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIResetPwd;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UISubWo;
import com.telterix.CheersApp.models.wecome.ui.activity.IntroAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import backend.Reply;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends AppTest {
    private Application app;
    private Store.User me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stored as "1.0", the version appears on the tab as "V1.0".
        APLike.setVersonCode(app, "1.0");
        // SUCCESS lets every row open its screen; the rows test changes this value to check the
        // gate.
        APLike.realNameStatus = "SUCCESS";
        APLike.isOpentjr = true;
        APLike.subCount = null;
        me = loggedIn("13800000001");
    }

    /** The me tab as UINavi's fourth tab starts it. */
    public static UISubWo open() {
        return Robolectric.buildActivity(UISubWo.class,
                new Intent(RuntimeEnvironment.getApplication(), UISubWo.class)).setup().get();
    }

    private static String text(UISubWo wo, int id) {
        return ((TextView) wo.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBalanceSubordinateCountAndRealNameStatus() throws Exception {
        me.balance = new BigDecimal("12.5");
        server.store.addUser("13800000002", "abc123", me.phone);
        server.store.addUser("13800000003", "abc123", me.phone);
        UISubWo wo = open();
        // The balance 12.5 is shown with two decimals as "12.50" and also kept in APLike.amount.
        await(() -> "12.50".equals(text(wo, R.id.wo_zhye)));
        // The two users added above with my phone as their referrer give "2人".
        assertEquals("2人", text(wo, R.id.wo_tjr));
        assertEquals("12.50", APLike.amount);
        assertEquals("已实名认证", text(wo, R.id.wo_smrz));
        assertEquals("V1.0", text(wo, R.id.wo_vo_name));
        // The first request the tab sends carries the current login key.
        assertEquals(me.loginKey, server.received.get(0).param("loginKey"));
    }

    @Test
    public void staleSessionRefusesLogOutAndSendsToLogin() throws Exception {
        // The server now refuses the key the app holds, so the tab's first reply is an
        // expired-session error.
        server.store.newLoginKey(me);
        UISubWo wo = open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        // With a dead session, tapping log out only toasts the expired-session message, and
        // exits() must report false.
        assertFalse(exits(() -> {
            wo.findViewById(R.id.sub_wo_btn).performClick();
            await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        }));
        // Confirming the dialog clears the login state, opens the login screen and finishes the
        // tab.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UILogin.class.getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
        assertFalse(APLike.isLoginStatus());
        assertTrue(wo.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreensBehindRealNameCheck() {
        UISubWo wo = open();
        // The two arrays are parallel: clicking rows[i] must start screens[i].
        int[] rows = {R.id.sub_wo_wdzl_r, R.id.sub_wo_wdzh_r, R.id.sub_wo_tjr_r, R.id.sub_my_integral_layout,
                R.id.sub_wo_czmm_r, R.id.sub_wo_yjfk_r, R.id.sub_wo_gywm_r, R.id.sub_wo_help};
        Class<?>[] screens = {WVA.class, MyAccountAcitivy.class, MyLowerPeople.class, AddCommercialAty.class,
                UIResetPwd.class, UIFeedBack.class, CommonWebViewAty.class, UIWVAProtocol.class};
        for (int i = 0; i < rows.length; i++) {
            wo.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
        }
        // The about row opens the shared web page with a relative URL and its title.
        wo.findViewById(R.id.sub_wo_gywm_r).performClick();
        Intent about = shadowOf(wo).getNextStartedActivity();
        assertEquals("html/about.html", about.getStringExtra("url"));
        assertEquals("关于我们", about.getStringExtra("title"));

        // INIT blocks the profile row behind a dialog, and AUDITING blocks the account row with a
        // toast; neither starts a screen.
        APLike.realNameStatus = "INIT";
        wo.findViewById(R.id.sub_wo_wdzl_r).performClick();
        assertNull(shadowOf(wo).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        APLike.realNameStatus = "AUDITING";
        wo.findViewById(R.id.sub_wo_wdzh_r).performClick();
        assertNull(shadowOf(wo).getNextStartedActivity());
        assertEquals("认证审核中，请您耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheEmptiesExternalCache() throws Exception {
        // An empty file in the external cache directory, which the clear must delete.
        File cached = new File(StorageUtil.externalCacheDir, "page.cache");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        UISubWo wo = open();
        wo.findViewById(R.id.sub_wo_clear).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Two seconds of looper time let the delayed clear finish: the file is gone, the dialog is
        // closed, the label is empty, a toast is shown and a broadcast is sent.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(cached.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(wo, R.id.wo_clear_txt));
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("com.telterix.CheersApp.clearWebViewCache",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // the next web page opened clears its WebView's cache
        WVA page = Robolectric.buildActivity(WVA.class, new Intent(app, WVA.class).putExtra("url", "pos/buyPos")).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = page.findViewById(R.id.wv_01);
        // The page must have called clearCache with disk files included.
        assertTrue(shadowOf(web).wasClearCacheCalled() && shadowOf(web).didClearCacheIncludeDiskFiles());
    }

    @Test
    public void logOutUnbindsPushAndLandsOnIntro() throws Exception {
        // A push id is set so that the unbind clearing it afterwards can be seen on the server
        // user.
        me.pushId = "push-1";
        String key = me.loginKey;
        UISubWo wo = open();
        assertTrue(exits(() -> {
            wo.findViewById(R.id.sub_wo_btn).performClick();
            // A condition that never holds keeps the block waiting; only the log-out can end it
            // for exits() to report true.
            await(() -> false);
            return null;
        }));
        assertNull(me.loginKey);
        assertFalse(APLike.isLoginStatus());
        assertEquals(IntroAty.class.getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wo.isFinishing());
        // The push unbind finishes after the exit, so it is awaited; every request, the unbind
        // included, used the key held before log-out.
        await(() -> me.pushId == null);
        for (backend.Req r : server.received) {
            assertEquals(key, r.param("loginKey"));
        }
    }

    @Test
    public void aLogOutReplyThatIsNoEnvelopeShowsTheError() throws Exception {
        // a JSON array where the envelope object belongs
        server.on("/agentmobile/recommender/logout", r -> Reply.json(new String[0]));
        // The log-out reply is an empty JSON array, which must produce the "退出异常" toast.
        UISubWo wo = open();
        wo.findViewById(R.id.sub_wo_btn).performClick();
        await(() -> "退出异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDropsAQueuedBalanceReplyAndTheCacheClear() throws Exception {
        // A stale key makes the balance reply an error; holding the monitor keeps that reply back
        // while the tab opens and the clear is tapped.
        server.store.newLoginKey(me);
        ActivityController<UISubWo> tab;
        synchronized (server.store) { // the balance reply waits
            tab = Robolectric.buildActivity(UISubWo.class, new Intent(app, UISubWo.class)).setup();
            tab.get().findViewById(R.id.sub_wo_clear).performClick();
            ShadowLooper.idleMainLooper();
        }
        Dialog clearing = ShadowDialog.getLatestDialog();
        // the balance reply is queued when the user leaves
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        tab.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // After destroy, no new dialog replaced the clearing one and no toast was shown, so both
        // the queued reply and the clear's completion were dropped.
        assertSame(clearing, ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
