package com.telterix.CheersApp.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.telterix.CheersApp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class WXEntryTest extends AppTest {

    @Test
    public void weChatCallbackClosesTheScreen() {
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        screen.onResp(new SendMessageToWX.Resp());
        assertTrue(screen.isFinishing());
    }
}
