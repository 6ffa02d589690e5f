/*
 * Tests the login screen. setUp registers PHONE and stores on the device a different last user
 * name, a device id, a read mark of "7" for PHONE and one cached notice with orderId 7, then opens
 * UILogin. The main test checks the prefilled name, the password visibility toggles and the two
 * links. It then checks that a login stores the key, user type and name, sends the device id,
 * clears the cached notices, resets the read mark to "0" and sends a broadcast. The other tests
 * cover input checks on the screen, a wrong password refused by the server, and a reply that
 * arrives after the screen is gone.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIForgetPwdOne;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIRegist;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Req;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    private static final String PHONE = "13800000002";
    private Store.User user;
    private UILogin login;

    @Before
    public void openLogin() {
        user = server.store.addUser(PHONE, "abc123", null);
        // another account used this device before, and its notices are kept
        APLike.setUserName(RuntimeEnvironment.getApplication(), "13900000009");
        APLike.setDevUniqueID(RuntimeEnvironment.getApplication(), "device-1");
        // this account read up to notice 7 when it last used the device
        APLike.commonSaveData(RuntimeEnvironment.getApplication(), PHONE, "7");
        NoticeListVO notice = new NoticeListVO();
        notice.orderId = 7;
        NoticeDao dao = new NoticeDao(RuntimeEnvironment.getApplication());
        // One cached notice matching the read mark; because PHONE differs from the last user,
        // 13900000009, the cache must be empty after this login.
        dao.insertNotices(Collections.singletonList(notice));
        dao.close();
        login = Robolectric.buildActivity(UILogin.class).setup().get();
    }

    /**
     * Only fills both fields and taps the button; callers wait for the outcome themselves.
     */
    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pw)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
    }

    @Test
    public void loginStoresTheKeyRefetchesNoticesForAnotherAccountAndOpensTheTabs() throws Exception {
        EditText password = login.findViewById(R.id.login_pw);
        // The name field is prefilled with the last user name stored on the device.
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
        // The eye icon shows the password as plain text, and the surrounding layout hides it
        // again.
        login.findViewById(R.id.iv_show_pwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.ll_show_pwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.login_regist).performClick();
        assertEquals(UIRegist.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_forget_tx).performClick();
        assertEquals(UIForgetPwdOne.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        logIn(PHONE, "abc123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(UINavi.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(APLike.isLoginStatus());
        assertEquals(user.loginKey, APLike.getLoginKey());
        assertEquals(user.userType, APLike.getUserType());
        assertEquals(PHONE, APLike.getUserName());
        // The device id set in setUp reached the server with the login.
        assertEquals("device-1", user.mobileId);
        assertTrue(new NoticeDao(login).queryNotices().isEmpty());
        // the home tab fetches its notices again from the start
        assertEquals("0", APLike.commonReadData(login, PHONE));
        // The app's first broadcast carries the action string "rececice" exactly as written.
        Intent closeIntro = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("rececice", closeIntro.getAction());
    }

    @Test
    public void badInputIsRefusedOnTheScreenAndAWrongPasswordByTheServer() throws Exception {
        // Three checks run on the screen in this order: empty name, a phone that is not valid
        // (seven digits here), and empty password; none of them reaches the server.
        logIn("", "abc123");
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        logIn("1380000", "abc123");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        logIn(PHONE, "");
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());

        logIn(PHONE, "abc124");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Req sent = server.received.get(0);
        assertEquals("/agentmobile/recommender/login", sent.path);
        assertEquals("abc124", sent.param("password"));
        assertFalse(APLike.isLoginStatus());
        assertFalse(login.isFinishing());
        // A failed login left the server user without a key.
        assertTrue(user.loginKey == null);
    }

    @Test
    public void aReplyAfterTheUserBacksOutIsDropped() throws Exception {
        ActivityController<UILogin> screen = Robolectric.buildActivity(UILogin.class).setup();
        login = screen.get();
        synchronized (server.store) { // the login reply waits
            logIn(PHONE, "abc123");
            // The screen is destroyed while the login reply is still held back by the monitor.
            screen.pause().stop().destroy();
        }
        // A key on the server user means the login was handled; the sleep lets the reply reach the
        // main looper, and idling runs it, yet no login state and no next screen may follow.
        await(() -> user.loginKey != null);
        Thread.sleep(300); // the reply reaches the app
        ShadowLooper.idleMainLooper();
        assertFalse(APLike.isLoginStatus());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
