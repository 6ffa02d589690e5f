/*
 * Checks IntroAty's two buttons and its exit. closeBtn starts UIRegist, jumpBtn starts UILogin,
 * neither click finishes the intro, and a broadcast with the action rececice closes it.
 */
package com.telterix.CheersApp.models.wecome;

import android.content.Intent;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UILogin;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UIRegist;
import com.telterix.CheersApp.models.wecome.ui.activity.IntroAty;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTest {

    @Test
    public void introOpensSignUpAndLoginAndClosesOnceInside() {
        IntroAty intro = Robolectric.buildActivity(IntroAty.class).setup().get();
        intro.findViewById(R.id.closeBtn).performClick();
        // By the code, closeBtn opens sign-up rather than closing anything.
        assertEquals(UIRegist.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.jumpBtn).performClick();
        assertEquals(UILogin.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(intro.isFinishing());

        // UILogin and UIRegist send this after a login or sign-up
        intro.sendBroadcast(new Intent("rececice"));
        // The receiver runs on the main looper, so the looper is drained before checking that the
        // intro finished.
        shadowOf(intro.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }
}
