/*
 * Tests AddCommercialAty, the screen that shows H5 pages with the login key and exposes the UpChat
 * object to them as "control". It checks the two ways in, from the Me tab and from the home menu.
 * It then calls the bridge methods off the main thread, as page script would: jumping to another
 * app and saving the merchant once that app returns, calling, saving the agreement image, sharing
 * and closing. Server requests and stored rows are read from the test server.
 */
package com.telterix.CheersApp.models.addcommercial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.addcommercial.utils.UpChat;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;
import com.telterix.CheersApp.models.partner.ui.share.ShareDialog;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UISubWo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.JoinData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddCommercialTest extends AppTest {

    private String key;
    private UpChat page;

    @Before
    public void login() {
        // Logs this phone number in; its key must appear in each page URL and in the saved
        // merchant's phone.
        key = loggedIn("13800000062").loginKey;
        page = UpChat.newInstance();
        // Starts each test with no return URL recorded.
        page.clearUpChatReturnUrl();
    }

    private ActivityController<AddCommercialAty> open(Intent intent) {
        return Robolectric.buildActivity(AddCommercialAty.class, intent).setup();
    }

    private ActivityController<AddCommercialAty> open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), AddCommercialAty.class).putExtra("url", url));
    }

    /** Calls the bridge on a thread of its own, as the WebView's JavaScript does. */
    private static void fromPage(Runnable call) throws InterruptedException {
        ShadowToast.reset();
        // Script calls arrive on a thread other than the main one, so the call runs on its own
        // thread; the main looper is then idled so any UI work it posted runs.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertShows(AddCommercialAty screen, String title, String page) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.h_header_title)).getText().toString());
        WebView web = (WebView) screen.findViewById(R.id.wv_addcommercial);
        // Pages are loaded from AppConfig.h5BaseUrl, with the key as the LOGINKEY query.
        assertEquals(AppConfig.h5BaseUrl + page + "?LOGINKEY=" + key, shadowOf(web).getLastLoadedUrl());
        // The page's "control" object must be the very UpChat instance the test holds.
        assertSame(this.page, shadowOf(web).getJavascriptInterface("control"));
    }

    @Test
    public void opensFromMeTabAndHomeMenu() {
        UISubWo me = Robolectric.buildActivity(UISubWo.class).setup().get();
        me.findViewById(R.id.sub_my_integral_layout).performClick();
        assertShows(open(next(me)).get(), "我的积分", "vipCenter.html");

        UISubMain home = Robolectric.buildActivity(UISubMain.class).setup().get();
        // The home screen's bindingPosList function opens the same screen on the bind page.
        home.onFuncCall("bindingPosList", "");
        assertShows(open(next(home)).get(), "机具绑定", "posBind.html");
    }

    @Test
    public void upChatJumpThenSavesTheCustomerOnReturn() throws Exception {
        ActivityController<AddCommercialAty> screen = open("newMerchant.html");
        // Of the |-separated fields, the scheme URI is the one opened.
        fromPage(() -> page.getJumpUpChatUrl("java|app|uchat|uchat://merchant?no=C01|http://uchat.example/app.apk"));
        assertEquals(Uri.parse("uchat://merchant?no=C01"), next(screen.get()).getData());
        // nothing to save until U-chat returns to the page
        fromPage(() -> page.getUpChatCode("C01", "L01"));
        // The other app returns through a new intent carrying this Uri, which is saved as it
        // stands.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lefubao://uchat?uid=U99")));
        fromPage(() -> page.getUpChatCode("C01", "L01"));
        JoinData data = server.store.part(JoinData.class);
        // The save completes off the main thread, so the test waits for the stored row.
        await(() -> !data.uChatCustomers().isEmpty());
        JoinData.UChatCustomer saved = data.uChatCustomers().get(0);
        assertEquals("13800000062", saved.phone);
        assertEquals("C01", saved.customerNo);
        assertEquals("L01", saved.licenseNo);
        assertEquals("lefubao://uchat?uid=U99", saved.uChatCustomerStr);

        APLike.setLoginKey(screen.get(), "stale");
        // With a key the server no longer accepts, the save ends in the login-expired toast.
        fromPage(() -> page.getUpChatCode("C02", "L02"));
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        int sent = server.received.size();
        fromPage(() -> page.clearUpChatReturnUrl());
        fromPage(() -> page.getUpChatCode("C02", "L02"));
        // Once the return URL is cleared, asking for the code sends nothing to the server.
        assertEquals(sent, server.received.size());
    }

    @Test
    public void pageCallsSavesAgreementSharesAndCloses() throws Exception {
        AddCommercialAty screen = open("newMerchant.html").get();
        fromPage(() -> page.callTelByUpChat("02188886666"));
        assertEquals(Uri.parse("tel:02188886666"), next(screen).getData());
        fromPage(() -> page.callTelByUpChat(""));
        // An empty number falls back to a fixed default number.
        assertEquals(Uri.parse("tel:01000000000"), next(screen).getData());

        fromPage(() -> page.saveAgreement("images/merchantRegForm.png"));
        // The agreement is saved under AppConfig.agreementDir by the last part of its path.
        File saved = new File(AppConfig.agreementDir, "merchantRegForm.png");
        await(() -> ("图片已经保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);
        fromPage(() -> page.saveAgreement(""));
        // An empty path ends in the error toast.
        assertEquals("商户信息登记表保存路径出错，请检查手机sd卡是否存在", ShadowToast.getTextOfLatestToast());

        fromPage(() -> page.startShareDialog("http://share.example/a"));
        // A share call must leave ShareDialog open on screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fromPage(() -> page.closeCommercialFinish());
        assertTrue(screen.isFinishing());
    }
}
