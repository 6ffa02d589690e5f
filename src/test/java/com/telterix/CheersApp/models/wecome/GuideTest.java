/*
 * Opens UiGuide on a downloaded guide page, whose path is set in AppConfig.assetPrefix, and checks
 * how the guide handles that page. It loads the file, stays open on back and closes on the alert
 * java:close. It answers each alert, confirm and file pick, and it records on the server that this
 * user saw the guide.
 */
package com.telterix.CheersApp.models.wecome;

import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.wecome.ui.activity.UiGuide;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {
    /**
     * assetPrefix is static and the test changes it, so its prior value is kept here and put back
     * after each test.
     */
    private final String assetPrefix = AppConfig.assetPrefix;

    @After
    public void restorePrefix() {
        AppConfig.assetPrefix = assetPrefix;
    }

    @Test
    public void theDownloadedGuideClosesOnItsAlertAndIsRecordedAsShown() throws Exception {
        Store.User user = loggedIn("13800000008");
        // where UISubMain's guide download leaves the page before it starts UiGuide
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyDownLoad/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<script>alert('java:close')</script>".getBytes(StandardCharsets.UTF_8));
        AppConfig.assetPrefix = page.getPath();

        UiGuide guide = Robolectric.buildActivity(UiGuide.class).setup().get();
        WebView web = guide.findViewById(R.id.wb_guide);
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        // Back is consumed: onKeyDown returns true, yet the guide does not finish.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(guide.isFinishing());

        AtomicInteger answered = new AtomicInteger();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // An ordinary alert is answered but leaves the guide open.
        chrome.onJsAlert(web, "file://" + page.getPath(), "hello", new JsResult(r -> answered.incrementAndGet()));
        assertFalse(guide.isFinishing());
        chrome.onJsAlert(web, "file://" + page.getPath(), "java:close", new JsResult(r -> answered.incrementAndGet()));
        assertTrue(guide.isFinishing());
        // Each JsResult adds one to the count when it is answered, so 2 shows that both alerts got
        // a reply.
        assertEquals(2, answered.get());
        // with no listener or file chooser set here, a confirm and a file pick are answered at once
        JsResult next = new JsResult(r -> { });
        chrome.onJsConfirm(web, "file://" + page.getPath(), "next", next);
        chrome.openFileChooser(uri -> answered.incrementAndGet(), "image/*", "");
        // The confirm is cancelled and the file chooser's callback runs, which raises the count to
        // 3.
        assertTrue(shadowOf(next).wasCancelled() && answered.get() == 3);
        // The shown record arrives asynchronously, so it is awaited.
        await(() -> !server.store.guideRecords().isEmpty());
        assertEquals(user.phone, server.store.guideRecords().get(0).phone);
        assertEquals("Y", server.store.guideRecords().get(0).isShowed);
    }
}
