/*
 * Drives the version prompt that a page raises through WVA's chrome client. A confirm message
 * shaped check_version@type|apkUrl is expected to make WVA start AU for a result with request code
 * 771. The test runs AU with that intent and hands AU's result code back to the page. For type 2,
 * the forced case, the update button or the back key must exit, open apkUrl in a viewer and delete
 * the app's album photos. For type 1, the button that puts the update off returns 201482, and the
 * page stays open.
 */
package com.telterix.CheersApp.bases.upgrade;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.cu.GalleryImageSaver;
import com.telterix.CheersApp.bases.upgrade.ui.activity.AU;
import com.telterix.CheersApp.models.PageTest;
import com.telterix.CheersApp.models.WVA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AUTest extends AppTest {
    /**
     * The WVA screen opened before each test; every prompt is raised from it and every result is
     * delivered back to it.
     */
    private WVA page;
    /**
     * The download address under the test server's base. It is sent inside each confirm message
     * and expected back as the data of the view intent.
     */
    private String apkUrl;

    @Before
    public void openPage() {
        loggedIn("13800000001");
        // Registers PageTest's Gallery under MediaStore's authority, so albumPhoto's insert and
        // the later query go to an in-memory table.
        Robolectric.setupContentProvider(PageTest.Gallery.class, MediaStore.AUTHORITY);
        apkUrl = server.base() + "/download/update.apk";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WVA.class);
        intent.putExtra("title", "我的资料");
        intent.putExtra("url", "info/basicInfo");
        page = Robolectric.buildActivity(WVA.class, intent).setup().get();
    }

    /** The page's confirm("check_version@…"); returns the prompt WVA opens for a result. */
    private ShadowActivity.IntentForResult askFromPage(String type) {
        WebView web = (WebView) page.findViewById(R.id.wv_01);
        // For type "2" the message reads check_version@2| followed by apkUrl. The JsResult
        // callback does nothing, because only the activity WVA starts is checked, and idling the
        // looper lets any posted work run first.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, shadowOf(web).getLastLoadedUrl(),
                "check_version@" + type + "|" + apkUrl, new JsResult(r -> { }));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AU.class.getName(), ask.intent.getComponent().getClassName());
        // The same request code is used when the result is handed back through receiveResult with
        // ask.intent.
        assertEquals(771, ask.requestCode);
        return ask;
    }

    /** A photo the app put in its album, which leaving the app deletes. */
    private Uri albumPhoto() {
        // The nanoTime in the file name keeps the names of successive photos apart.
        return GalleryImageSaver.insertIntoMediaStore(page, AppConfig.spcdDir + System.nanoTime() + ".png", 1L);
    }

    private static String text(AU au, int id) {
        return ((TextView) au.findViewById(id)).getText().toString();
    }

    @Test
    public void forcedPromptOpensTheDownloadAndLeaves() throws Exception {
        ShadowActivity.IntentForResult ask = askFromPage("2");
        AU au = Robolectric.buildActivity(AU.class, ask.intent).setup().get();
        assertEquals(au.getString(R.string.app_update_force), text(au, R.id.updateTips));
        assertEquals(au.getString(R.string.app_update_btn_exit), text(au, R.id.nextOrExit_btn));
        au.findViewById(R.id.update_btn).performClick();
        // 201481 is the result that the forced prompt's update button leaves; it is delivered to
        // the page below, as onActivityResult would receive it.
        assertEquals(201481, shadowOf(au).getResultCode());
        assertTrue(au.isFinishing());
        // The photo is inserted before the result is delivered, because delivery is the step
        // expected to delete the album.
        Uri photo = albumPhoto();
        assertTrue(exits(() -> {
            shadowOf(page).receiveResult(ask.intent, 201481, null);
            return null;
        }));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(apkUrl, browser.getDataString());
        try (Cursor c = page.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Gallery's query returns a row only while the id is still stored, so zero rows means
            // the photo's row was deleted.
            assertEquals(0, c.getCount());
        }

        // A second prompt is needed because the first AU is already finishing; on a forced prompt
        // the back key must exit too.
        AU again = Robolectric.buildActivity(AU.class, askFromPage("2").intent).setup().get();
        assertTrue(exits(() -> again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void optionalPromptCanBePutOff() throws Exception {
        ShadowActivity.IntentForResult ask = askFromPage("1");
        AU au = Robolectric.buildActivity(AU.class, ask.intent).setup().get();
        assertEquals(au.getString(R.string.app_update_optional), text(au, R.id.updateTips));
        assertEquals(au.getString(R.string.app_update_btn_next), text(au, R.id.nextOrExit_btn));
        au.findViewById(R.id.nextOrExit_btn).performClick();
        // 201482 is the put-off result; delivering it must neither exit nor finish the page.
        assertEquals(201482, shadowOf(au).getResultCode());
        assertFalse(exits(() -> {
            shadowOf(page).receiveResult(ask.intent, 201482, null);
            return null;
        }));
        assertFalse(page.isFinishing());
    }
}
