/*
 * Drives the sign-up screen: requesting an SMS code and its 120-second countdown on the get-code
 * label, the local checks on the form, the refusals only the server can make, and a finished
 * sign-up that logs in and opens the tab screen. Each test starts from a fresh activity; type and
 * signUp fill the edit texts and press the button. Results are read from toasts, the server's
 * store, APLike's login state and the activities the screen starts.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.widget.EditText;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIRegist;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Reply;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistTest extends AppTest {
    /**
     * A phone with no account in the store at the start of each test.
     */
    private static final String PHONE = "13800000003";
    private UIRegist regist;
    /**
     * The get-code label, which also shows the countdown and is disabled while it runs.
     */
    private TextView getCode;

    @Before
    public void openSignUp() {
        regist = Robolectric.buildActivity(UIRegist.class).setup().get();
        getCode = regist.findViewById(R.id.regist_get_yzm);
    }

    private void type(int id, String text) {
        ((EditText) regist.findViewById(id)).setText(text);
    }

    private void signUp(String phone, String password, String again, String code, String referrer) {
        type(R.id.regist_phone_num, phone);
        type(R.id.regist_pw, password);
        type(R.id.regist_pw_again, again);
        type(R.id.regist_yzm, code);
        type(R.id.regist_tjr, referrer);
        regist.findViewById(R.id.regist_btn).performClick();
    }

    @Test
    public void signUpWithTheSmsCodeAndAReferrerOpensTheTabs() throws Exception {
        // upper has no referrer; its recommenderNo is typed as the referral code, so the new
        // user's referrer must become upper's phone.
        Store.User upper = server.store.addUser("13800000001", "abc123", null);
        type(R.id.regist_phone_num, PHONE);
        getCode.performClick();
        // Idling once runs the first countdown tick, so the label and disabled state can be
        // checked before the server's reply is awaited.
        shadowOf(regist.getMainLooper()).idle();
        assertEquals("120秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // 130 s is more than the 120 s countdown, so the label returns to its string resource and
        // is enabled again.
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
        assertEquals(regist.getString(R.string.regist_get_yzm), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // store.code returns the code the server issued for this phone under the "register"
        // purpose.
        signUp(PHONE, "abc123", "abc123", server.store.code(PHONE, "register"), upper.recommenderNo);
        await(() -> shadowOf(regist).peekNextStartedActivity() != null);
        assertEquals(UINavi.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        Store.User user = server.store.user(PHONE);
        assertEquals("abc123", user.password);
        assertEquals(upper.phone, user.referrer);
        assertTrue(APLike.isLoginStatus());
        assertEquals(user.loginKey, APLike.getLoginKey());
        assertEquals(user.userType, APLike.getUserType());
        // The first broadcast sent after sign-up must carry this action string exactly as spelled.
        assertEquals("rececice", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void badInputIsRefusedOnTheScreenAndAWrongCodeOrATakenPhoneByTheServer() throws Exception {
        getCode.performClick();
        // With the phone box empty the code request is refused on the screen.
        assertEquals("请输入电话号", ShadowToast.getTextOfLatestToast());
        // Each call breaks one field: passwords that differ, a three-character password that fails
        // the format check, a ten-digit referrer.
        signUp(PHONE, "abc123", "abc124", "123456", "");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        signUp(PHONE, "abc", "abc", "123456", "");
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
        signUp(PHONE, "abc123", "abc123", "123456", "1380000000");
        assertEquals("请输入正确的手机号或推荐码", ShadowToast.getTextOfLatestToast());
        // None of these refusals sent a request.
        assertTrue(server.received.isEmpty());

        // A wrong code is only caught by the server, and no user is created.
        signUp(PHONE, "abc123", "abc123", "000000", "");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.store.user(PHONE));

        server.store.addUser("13800000005", "abc123", null);
        type(R.id.regist_phone_num, "13800000005");
        getCode.performClick();
        // An already registered phone is refused by the code request, and the screen stays open.
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void aCountdownTickLeavesTheSignUpProgressUp() throws Exception {
        type(R.id.regist_phone_num, PHONE);
        getCode.performClick();
        await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Holding the store's lock keeps the sign-up reply waiting, so the one-second idle runs a
        // countdown tick while the request is pending and the progress dialog must still show.
        synchronized (server.store) { // the sign-up reply waits
            signUp(PHONE, "abc123", "abc123", server.store.code(PHONE, "register"), "");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Leaving the synchronized block lets the reply through; the dialog closes and the tab
        // screen opens.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UINavi.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeReplyThatIsNoEnvelopeShowsTheError() throws Exception {
        // a JSON array where the envelope object belongs
        server.on("/agentmobile/recommender/sendCheckCodeRegister", r -> Reply.json(new String[0]));
        type(R.id.regist_phone_num, PHONE);
        getCode.performClick();
        await(() -> "获取验证码异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
