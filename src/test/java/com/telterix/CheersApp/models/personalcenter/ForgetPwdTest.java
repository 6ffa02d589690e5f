/*
 * Tests the two-step password reset. Step one sends an SMS code to a registered phone and checks
 * it, then hands the phone and the code to step two, which saves the new password once both
 * entries match. setUp registers PHONE and opens step one, and askCode types a phone, taps send
 * and waits for a given toast. The codes come from the server store under the "findPwd" purpose.
 * Other tests cover an unknown phone, an empty or wrong code, a second tap while a check is
 * pending, and replies that are JSON arrays instead of objects.
 */
package com.telterix.CheersApp.models.personalcenter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIForgetPwdOne;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIForgetPwdTwo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdTest extends AppTest {
    private static final String PHONE = "13800000004";
    private UIForgetPwdOne one;

    @Before
    public void openStepOne() {
        server.store.addUser(PHONE, "abc123", null);
        one = Robolectric.buildActivity(UIForgetPwdOne.class).setup().get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for that exact toast, so each caller passes the send result it expects.
     */
    private void askCode(String phone, String toast) throws Exception {
        type(one, R.id.forget_one_name, phone);
        one.findViewById(R.id.forget_one_yzm).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCheckedSmsCodeLetsTheUserSetANewPassword() throws Exception {
        askCode(PHONE, "发送验证码成功");
        // Reads the code the server issued to this phone for the findPwd purpose.
        String code = server.store.code(PHONE, "findPwd");
        type(one, R.id.forget_one_yzm_edi, code);
        one.findViewById(R.id.forget_one_btn).performClick();
        await(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(UIForgetPwdTwo.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phoneNum"));
        assertEquals(code, next.getStringExtra("yzm"));
        // Step one finishes once it has handed over to step two.
        assertTrue(one.isFinishing());

        UIForgetPwdTwo two = Robolectric.buildActivity(UIForgetPwdTwo.class, next).setup().get();
        type(two, R.id.forget_two_newpwd, "new456");
        type(two, R.id.forget_two_again_edi, "new457");
        two.findViewById(R.id.forget_two_btn).performClick();
        // Mismatched entries are refused at once, with no wait for the server.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(two, R.id.forget_two_again_edi, "new456");
        two.findViewById(R.id.forget_two_btn).performClick();
        await(two::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        // The store now holds the new password for the phone.
        assertEquals("new456", server.store.user(PHONE).password);
    }

    @Test
    public void anEmptyOrWrongCodeAndAnUnknownPhoneAreRefused() throws Exception {
        askCode("13800000099", "该手机号未注册");
        TextView getCode = one.findViewById(R.id.forget_one_yzm);
        // After the refused send, the button is enabled and shows its original label, so no
        // countdown started.
        assertTrue(getCode.isEnabled());
        assertEquals(one.getString(R.string.regist_get_yzm), getCode.getText().toString());

        askCode(PHONE, "发送验证码成功");
        // the refused send left no countdown behind, so this send starts one that frees the button
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
        one.findViewById(R.id.forget_one_btn).performClick();
        // With no code typed, the check is refused on the screen.
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        type(one, R.id.forget_one_yzm_edi, "13800000000");
        one.findViewById(R.id.forget_one_btn).performClick();
        // A code the server did not issue is refused, and step one stays open.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(one.isFinishing());
    }

    @Test
    public void aCountdownTickLetsNoSecondCheckThrough() throws Exception {
        askCode(PHONE, "发送验证码成功");
        type(one, R.id.forget_one_yzm_edi, server.store.code(PHONE, "findPwd"));
        synchronized (server.store) { // the check's reply waits
            // With the store's monitor held, the first tap's check stays pending while one second
            // of countdown runs; the second tap must toast is_sending, so a countdown tick does
            // not let a second check through.
            one.findViewById(R.id.forget_one_btn).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            one.findViewById(R.id.forget_one_btn).performClick();
            assertEquals(one.getString(R.string.is_sending), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aReplyThatIsNoEnvelopeShowsTheErrorAndFreesTheScreen() throws Exception {
        // JSON arrays where the envelope object belongs
        server.on("/agentmobile/recommender/sendCheckCodeFindPwd", r -> Reply.json(new String[0]));
        // Both endpoints answer with an empty JSON array; the send shows "获取验证码异常", and the check
        // shows "请求异常".
        server.on("/agentmobile/recommender/verificationCode", r -> Reply.json(new String[0]));
        askCode(PHONE, "获取验证码异常");
        type(one, R.id.forget_one_yzm_edi, "123456");
        one.findViewById(R.id.forget_one_btn).performClick();
        await(() -> "请求异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
