/*
 * Tests the update flow against the test server through three paths: UpdateService's automatic
 * check, the me tab's check button, and the download screens UIAppUpdate and NewUIAppUpdate. Each
 * test sets the installed version to 1.0 and, where it needs an offer, a Store.Version on the
 * server, then follows the offer into a download. The download must write the served bytes to
 * AppConfig.apkPath and turn the OK button into an install button, which opens the file with the
 * package archive type. Also checked are a response without a length, a download that fails, and a
 * refused check that shows the server's message.
 */
package com.telterix.CheersApp.bases.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.upgrade.service.UpdateService;
import com.telterix.CheersApp.bases.upgrade.ui.activity.NewUIAppUpdate;
import com.telterix.CheersApp.bases.upgrade.ui.activity.UIAppUpdate;
import com.telterix.CheersApp.models.personalcenter.MeTabTest;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UISubWo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    private Application app;
    private Store.User me;
    /**
     * 3 << 19 is 1,572,864 bytes, exactly 1.5 × 1,048,576, which the screen shows as 1.50M.
     */
    private final byte[] apk = new byte[3 << 19];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        APLike.setVersonCode(app, "1.0");
        me = loggedIn("13800000001");
        // The fixed seed gives the same bytes on every run, and random content lets the byte
        // comparison catch truncation or reordering.
        new Random(7).nextBytes(apk);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The update check UINavi starts; returns the activity it opens, if any. The main looper never stalls on it. */
    private Intent runUpdateService() throws Exception {
        // handleIntent runs the service's work on the test thread. The loop then idles the main
        // looper in 100 ms steps until a toast or a started activity appears. The assertion fails
        // once ten seconds have passed, or if a single idle step takes over two seconds, which
        // would mean the main looper was blocked.
        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent();
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == 0
                && shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(20)) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            assertTrue(start < end && System.currentTimeMillis() - start < 2000);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the screen's download; returns the toast it shows, or else the OK button's text, which is enabled again. */
    private String download(Class<? extends Activity> screen, String url) throws Exception {
        // The status false and url extras match those the optional offer carries. Toasts are reset
        // after setup, so only toasts from the download itself are counted.
        Activity update = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("status", false).putExtra("url", url)).setup().get();
        ShadowToast.reset();
        update.findViewById(R.id.update_btn_ok).performClick();
        // The button is disabled while the download runs, as checked in the automatic test, so
        // waiting for it to be enabled waits for either success or failure.
        await(() -> update.findViewById(R.id.update_btn_ok).isEnabled());
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : text(update, R.id.update_btn_ok);
    }

    @Test
    public void downloadWithoutLengthInstallsAndAFailedOneSaysSo() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/a.apk", ex -> {
            // A length of 0 makes the JDK server send a chunked body with no Content-Length
            // header, which is the case this test covers.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        chunked.start();
        try {
            for (Class<? extends Activity> screen : Arrays.asList(UIAppUpdate.class, NewUIAppUpdate.class)) {
                // Port 0 at create lets the system pick a free port, read back here. Both screens
                // are checked with the same pair of downloads.
                assertEquals("安装", download(screen, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.apk"));
                assertArrayEquals(apk, Files.readAllBytes(Paths.get(AppConfig.apkPath)));
                // After a download the server is expected to fail, the failure toast must show and
                // the file written just before must be gone.
                assertEquals("下载失败，请重试", download(screen, server.base() + "/download/none.apk"));
                assertFalse(new File(AppConfig.apkPath).exists());
            }
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void automaticCheckDownloadsWithProgressAndInstalls() throws Exception {
        server.store.setVersion(new Store.Version("1.1", false, "修复若干问题", apk));
        Intent offer = runUpdateService();
        assertEquals(NewUIAppUpdate.class.getName(), offer.getComponent().getClassName());
        // The first request the server received must carry the installed version set in setUp.
        assertEquals("1.0", server.received.get(0).param("appVersion"));

        NewUIAppUpdate update = Robolectric.buildActivity(NewUIAppUpdate.class, offer).setup().get();
        assertEquals("修复若干问题", text(update, R.id.update_qz));
        update.findViewById(R.id.update_btn_ok).performClick();
        assertFalse(update.findViewById(R.id.update_btn_ok).isEnabled());
        await(() -> "安装".equals(text(update, R.id.update_btn_ok)));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progressbar)).getProgress());
        // Both size labels show the 1.5M total once the download completes.
        assertEquals("1.50M/", text(update, R.id.update_size));
        assertEquals("1.50M)", text(update, R.id.update_all_size));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(AppConfig.apkPath)));

        assertTrue(exits(() -> update.findViewById(R.id.update_btn_ok).performClick()));
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + AppConfig.apkPath, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void automaticCheckShowsTheServerMessageWhenRefused() throws Exception {
        server.store.setVersion(new Store.Version("1.1", true, "必须升级", apk));
        // After the server issues the user a new login key, the check is expected to be refused:
        // no activity starts, and the server's message is toasted.
        server.store.newLoginKey(me);
        assertNull(runUpdateService());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The me tab's check: click, then the screen it opens. */
    private Intent check(UISubWo wo) throws Exception {
        wo.findViewById(R.id.sub_wo_czmm_check).performClick();
        // Waits because the check answers asynchronously; the screen it starts is then taken off
        // the queue so the next check sees a new one.
        await(() -> shadowOf(wo).peekNextStartedActivity() != null);
        return shadowOf(wo).getNextStartedActivity();
    }

    @Test
    public void meTabCheckFindsNoneOptionalOrForcedUpdate() throws Exception {
        UISubWo wo = MeTabTest.open();
        wo.findViewById(R.id.sub_wo_czmm_check).performClick();
        // With no version set on the server, the first check must report that the app is up to
        // date.
        await(() -> "您的版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        server.store.setVersion(new Store.Version("1.1", false, "新增功能", apk));
        Intent optional = check(wo);
        assertEquals(UIAppUpdate.class.getName(), optional.getComponent().getClassName());
        // status false marks the optional offer and true the forced one, and url points at the
        // server's download path.
        assertFalse(optional.getBooleanExtra("status", true));
        assertTrue(optional.getStringExtra("url").endsWith("/download/update.apk"));
        UIAppUpdate later = Robolectric.buildActivity(UIAppUpdate.class, optional).setup().get();
        // On the optional screen, cancel closes the screen without exiting; on the forced screen
        // the same button reads exit and does exit.
        assertFalse(exits(() -> later.findViewById(R.id.update_btn_cancel).performClick()));
        assertTrue(later.isFinishing());

        server.store.setVersion(new Store.Version("1.2", true, "必须升级", apk));
        Intent forced = check(wo);
        assertTrue(forced.getBooleanExtra("status", false));
        UIAppUpdate must = Robolectric.buildActivity(UIAppUpdate.class, forced).setup().get();
        assertEquals("必须升级", text(must, R.id.update_qz));
        assertEquals("退出", text(must, R.id.update_btn_cancel));
        assertTrue(exits(() -> must.findViewById(R.id.update_btn_cancel).performClick()));
    }
}
