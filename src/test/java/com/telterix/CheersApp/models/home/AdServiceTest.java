/*
 * Checks that UIAdService loads the url from its webcm extra and copies the page title reported by
 * its WebChromeClient into the header. It also checks that clicking the header's left item
 * finishes the activity.
 */
package com.telterix.CheersApp.models.home;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.home.ui.activity.UIAdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdServiceTest extends AppTest {

    @Test
    public void adPageLoadsWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIAdService.class)
                .putExtra("webcm", server.base() + "/letou/targets/1");
        UIAdService ad = Robolectric.buildActivity(UIAdService.class, intent).setup().get();
        WebView page = (WebView) ad.findViewById(R.id.web_view);
        assertEquals(server.base() + "/letou/targets/1", shadowOf(page).getLastLoadedUrl());
        // onReceivedTitle is invoked directly, so the header must follow whatever title the page
        // reports rather than a fixed extra.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "春季活动");
        assertEquals("春季活动", ((TextView) ad.findViewById(R.id.h_header_title)).getText().toString());
        ad.findViewById(R.id.h_left_tv).performClick();
        assertTrue(ad.isFinishing());
    }
}
