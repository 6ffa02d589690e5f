/*
 * Runs the splash screen UIappstart and checks where it goes next: to IntroAty with no logged-in
 * user, or to UINavi with one. The new-user run also checks what the splash leaves in APLike and
 * on storage. The logged-in run opens UINavi with the splash's own intent to check its tabs.
 */
package com.telterix.CheersApp.models.wecome;

import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.main.ui.activity.UINavi;
import com.telterix.CheersApp.models.wecome.ui.activity.IntroAty;
import com.telterix.CheersApp.models.wecome.ui.activity.UIappstart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private Intent afterSplash() {
        UIappstart splash = Robolectric.buildActivity(UIappstart.class).setup().get();
        // Nothing has started 2000 ms after setup, but something has by 2600 ms, which pins the
        // splash delay between those two times.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesFromSplashToIntro() {
        // With external storage reported as mounted, the splash is expected to leave tpsDir and
        // updateDir as directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(IntroAty.class.getName(), afterSplash().getComponent().getClassName());
        assertEquals(32, APLike.getDevUniqueID().length());
        assertTrue(APLike.getDisplayWidth() > 0 && APLike.getDisplayHeight() > 0);
        assertEquals("1.0", APLike.getversonCode());
        assertTrue(new File(AppConfig.tpsDir).isDirectory() && new File(AppConfig.updateDir).isDirectory());
    }

    @Test
    public void loggedInUserGoesFromSplashToFourTabs() {
        loggedIn("13800000001");
        Intent next = afterSplash();
        assertEquals(UINavi.class.getName(), next.getComponent().getClassName());

        // UINavi is built from the intent the splash sent, so it starts the way the splash opened
        // it.
        UINavi navi = Robolectric.buildActivity(UINavi.class, next).setup().get();
        TabHost tabs = navi.getTabHost();
        assertEquals(4, tabs.getTabWidget().getTabCount());
        navi.findViewById(R.id.main_wo).performClick();
        // main_wo selects the fourth tab, which is index 3 of the 4.
        assertEquals(3, tabs.getCurrentTab());
        assertNotNull(navi.findViewById(R.id.main_xinyongka));
    }
}
