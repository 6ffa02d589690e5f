/*
 * Robolectric tests for UIWebviewShow, UISubDo and UISubLook. The bulletin test builds
 * UIWebviewShow from title and url extras. It checks the header, the loaded url, the login header,
 * the toast shown on a load error and the back button. The menu test uses tap() to build a menu
 * screen, click one item and collect the intent it started. Because APLike's user type and
 * realNameStatus are static, each setting stays in force for every later tap, so the order of
 * steps in that test matters.
 */
package com.telterix.CheersApp.models.discard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.PageTest;
import com.telterix.CheersApp.models.WVA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens: UIWebviewShow's bulletin page, and the menus of UISubDo and UISubLook opening WVA. */
public class OldScreensTest extends PageTest {

    @Test
    public void bulletinPageCarriesTheLogin() {
        // The url extra is relative; the activity is expected to prefix it with
        // AppConfig.agentBaseUrl, as the url assertion below checks.
        UIWebviewShow show = Robolectric.buildActivity(UIWebviewShow.class, intent(UIWebviewShow.class)
                .putExtra("title", "公告").putExtra("url", "notice/getbulletininfo?id=3")).setup().get();
        WebView web = web(show, R.id.wv_01);
        assertEquals("公告", ((TextView) show.findViewById(R.id.h_header_title)).getText().toString());
        assertEquals(AppConfig.agentBaseUrl + "notice/getbulletininfo?id=3", lastUrl(web));
        // The login key is not in the url: it travels as an additional HTTP header named LOGINKEY,
        // so it is read from the shadow's last additional headers.
        assertEquals(user.loginKey, shadowOf(web).getLastAdditionalHttpHeaders().get("LOGINKEY"));
        // Calling the client's onReceivedError directly simulates a failed load, which must
        // produce the no_net toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host", AppConfig.agentBaseUrl);
        assertEquals(show.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        show.findViewById(R.id.h_left_tv).performClick();
        assertTrue(show.isFinishing());
    }

    /**
     * Returns the intent the click started, or null when the click started nothing (for example
     * when a dialog or toast blocks it), so callers can assert either outcome.
     */
    private static Intent tap(Class<? extends Activity> menu, int item) {
        Activity screen = Robolectric.buildActivity(menu).setup().get();
        screen.findViewById(item).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void oldMenusOpenTheirPages() {
        APLike.setUserType(RuntimeEnvironment.getApplication(), "1");
        APLike.realNameStatus = "INIT";
        // With realNameStatus INIT the purchase item starts nothing and shows a dialog instead.
        assertNull(tap(UISubDo.class, R.id.sub_do_jjcg));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        APLike.realNameStatus = "SUCCESS";
        // The same item opens WVA only once the status is SUCCESS, and it passes pos/buyPos with
        // canFinish true.
        Intent buy = tap(UISubDo.class, R.id.sub_do_jjcg);
        assertEquals(WVA.class.getName(), buy.getComponent().getClassName());
        assertEquals("pos/buyPos", buy.getStringExtra("url"));
        assertTrue(buy.getBooleanExtra("canFinish", false));
        // This item starts nothing here; a toast whose text starts with 定位失败 is shown instead.
        assertNull(tap(UISubDo.class, R.id.sub_do_xzsh));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
        // The UISubLook query item adds the user's login key to the url as a query parameter.
        assertEquals("trans/crcmList?loginKey=" + user.loginKey, tap(UISubLook.class, R.id.sub_look_jycx).getStringExtra("url"));

        // User type "2" is read when a freshly built UISubLook lays out its menu, and in that case
        // the jjcx item is GONE.
        APLike.setUserType(RuntimeEnvironment.getApplication(), "2");
        Activity look = Robolectric.buildActivity(UISubLook.class).setup().get();
        assertEquals(View.GONE, look.findViewById(R.id.sub_look_jjcx).getVisibility());
    }
}
