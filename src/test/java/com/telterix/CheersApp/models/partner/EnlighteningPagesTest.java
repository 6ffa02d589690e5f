/*
 * Opens the how-to and why pages and checks which agent page each loads. The share dialog is
 * triggered by calling the bridge classes JsInteration and JsInterationTwo from the test rather
 * than from page script. Once the user's login key has been replaced, the how-to screen shows the
 * session message, and a later bridge call opens no dialog at all.
 */
package com.telterix.CheersApp.models.partner;

import android.content.Intent;
import android.webkit.WebView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.partner.ui.activity.HowEnlighteningAty;
import com.telterix.CheersApp.models.partner.ui.activity.WhyEnlighteningAty;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.partner.uitils.JsInteration;
import com.telterix.CheersApp.models.partner.uitils.JsInterationTwo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The how-to and why pages, whose script opens the share sheet through the "control" bridge. */
public class EnlighteningPagesTest extends AppTest {
    /**
     * The user is kept so that the expired-session test can replace its login key.
     */
    private Store.User me;

    @Before
    public void setUp() {
        me = loggedIn("13800000001");
    }

    private boolean shareShown() {
        // The dialog must be a ShareDialog and still showing, not merely created.
        return ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void howToPageSharesTheSignUpLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowEnlighteningAty.class)
                .putExtra("key_disciple", "value_followers");
        HowEnlighteningAty aty = Robolectric.buildActivity(HowEnlighteningAty.class, intent).setup().get();
        WebView page = (WebView) aty.findViewById(R.id.enlightening_how_webview);
        assertEquals(AppConfig.agentBaseUrl + "html/how_disciple.html", shadowOf(page).getLastLoadedUrl());

        // textJs is called on every poll, because a call made before the screen's own request has
        // returned may show nothing.
        await(() -> {
            new JsInteration().textJs();
            return shareShown();
        });
        // The back area finishes the screen.
        aty.findViewById(R.id.ll_how_back).performClick();
        assertTrue(aty.isFinishing());
    }

    @Test
    public void whyPageSharesTheSignUpLink() throws Exception {
        WhyEnlighteningAty aty = Robolectric.buildActivity(WhyEnlighteningAty.class).setup().get();
        WebView page = (WebView) aty.findViewById(R.id.enlightening_webview);
        assertEquals(AppConfig.agentBaseUrl + "html/why_disciple.html", shadowOf(page).getLastLoadedUrl());

        await(() -> {
            new JsInterationTwo().textJs();
            return shareShown();
        });
    }

    @Test
    public void expiredSessionGetsNoShareLink() throws Exception {
        // Issuing a new login key leaves the key the app holds stale.
        server.store.newLoginKey(me);
        Robolectric.buildActivity(HowEnlighteningAty.class).setup();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        new JsInteration().textJs();
        // A null latest dialog means that no dialog of any kind was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
