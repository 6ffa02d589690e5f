/*
 * Opens the merchant-query web screen for a logged-in user and checks that the loaded URL carries
 * the login key, then drives the page's file input through the screen's WebChromeClient. It covers
 * a gallery pick, a camera capture returning null and one returning an intent without data, and
 * the older single-URI chooser being cancelled. Every result goes into one shared list in call
 * order, so indexes 0 to 3 stand for the four cases.
 */
package com.telterix.CheersApp.models.querycommercial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueryCommercialTest extends AppTest {

    @Test
    public void pageLoadsAndItsFileInputGetsAPickedOrCapturedImage() throws Exception {
        loggedIn("13800000008");
        // The url extra is relative; the screen prefixes AppConfig.h5BaseUrl and appends the
        // LOGINKEY parameter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryCommercialAty.class).putExtra("url", "merchantQuery.html");
        QueryCommercialAty screen = Robolectric.buildActivity(QueryCommercialAty.class, intent).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.wv_querycommercail);
        assertEquals(AppConfig.h5BaseUrl + "merchantQuery.html?LOGINKEY=" + server.store.user("13800000008").loginKey,
                shadowOf(page).getLastLoadedUrl());

        final List<String> chosen = new ArrayList<String>();
        // Records the first URI as a string, or null when the chooser returns nothing.
        ValueCallback<Uri[]> input = uris -> chosen.add(uris == null ? null : uris[0].toString());
        ShadowActivity shadow = shadowOf(screen);
        // picked from the gallery
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A gallery result carries the picked URI as its data, which reaches the page unchanged.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // taken with the camera, which returns no data
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null);
        chooser = shadow.getNextStartedActivityForResult();
        // The camera intent is the first of the chooser's initial intents; its EXTRA_OUTPUT is
        // where the photo would be written.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("content://media/external/images/1", "file://" + photo.getPath()), chosen);
        // a camera that returns an intent without data
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null);
        chooser = shadow.getNextStartedActivityForResult();
        camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An intent with no data gets the same fallback to the camera file.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("file://" + photo.getPath(), chosen.get(2));
        // an older WebView's chooser, cancelled
        Method older = shadowOf(page).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class);
        older.setAccessible(true);
        older.invoke(shadowOf(page).getWebChromeClient(), (ValueCallback<Uri>) uri -> chosen.add(uri == null ? null : uri.toString()));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(4, chosen.size());
        // Cancelling hands null to the callback, the fourth entry.
        assertNull(chosen.get(3));

        screen.findViewById(R.id.h_left_close).performClick();
        // The close button in the header finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
