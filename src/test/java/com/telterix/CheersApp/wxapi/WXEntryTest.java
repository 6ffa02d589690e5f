/*
 * Builds the intent WeChat sends back after a share, using the WeChat SDK's MMessageActV2.send
 * aimed at this app's package. It then opens WXEntryActivity with that intent and checks that the
 * screen finishes once it has handled the response.
 */
package com.telterix.CheersApp.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.telterix.CheersApp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryTest extends AppTest {

    @Test
    public void weChatCallbackClosesTheScreen() {
        // WeChat answers a share with its response intent, built by the WeChat SDK's own sender,
        // with the token WeChat adds
        Bundle resp = new Bundle();
        new SendMessageToWX.Resp().toBundle(resp);
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = resp;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts an activity, and Robolectric records it on the application; that recorded
        // intent is what WXEntryActivity is built with.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
    }
}
