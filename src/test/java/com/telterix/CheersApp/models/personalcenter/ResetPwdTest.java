/*
 * Drives the change-password screen for a logged-in user. A successful change stores the new
 * password and a new login key, and the app keeps that key. A new password equal to the old one or
 * a confirmation that differs is refused before any request; a wrong old password is refused by
 * the server.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.widget.EditText;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIResetPwd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ResetPwdTest extends AppTest {
    private Store.User user;
    private UIResetPwd reset;

    @Before
    public void openReset() {
        // The user's password starts as abc123, the old password the tests type.
        user = loggedIn("13800000006");
        reset = Robolectric.buildActivity(UIResetPwd.class).setup().get();
    }

    private void change(String old, String password, String again) {
        ((EditText) reset.findViewById(R.id.reset_pw_old)).setText(old);
        ((EditText) reset.findViewById(R.id.reset_pw_new)).setText(password);
        ((EditText) reset.findViewById(R.id.reset_pw_ok_pw)).setText(again);
        reset.findViewById(R.id.reset_pw_btn).performClick();
    }

    @Test
    public void changingThePasswordStoresTheNewLoginKey() throws Exception {
        // Read before the change so the test can show the key was replaced and the app took the
        // new one.
        String oldKey = APLike.getLoginKey();
        change("abc123", "xyz789", "xyz789");
        // The screen finishes only after the server accepts the change.
        await(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("xyz789", user.password);
        assertNotEquals(oldKey, user.loginKey);
        assertEquals(user.loginKey, APLike.getLoginKey());
    }

    @Test
    public void theSamePasswordOrAWrongOldOneIsRefused() throws Exception {
        change("abc123", "abc123", "abc123");
        assertEquals("新旧密码不能一致", ShadowToast.getTextOfLatestToast());
        change("abc123", "xyz789", "xyz788");
        assertEquals(reset.getString(R.string.reset_pw_l3), ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertTrue(server.received.isEmpty());

        change("abc124", "xyz789", "xyz789");
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal leaves the stored password as it was, and the screen stays open.
        assertEquals("abc123", user.password);
        assertFalse(reset.isFinishing());
    }
}
