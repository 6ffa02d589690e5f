/*
 * Checks how WXPayEntryActivity handles a WeChat pay result for the order number stored by
 * APLike.setJoinOrderNo. A success code is not enough on its own: the screen asks
 * pos/weixinPayCheck about the order, and the reply picks the toast and the WVA page that opens. A
 * cancel skips the check. Each result finishes the screen and opens WVA with a url extra.
 */
package com.telterix.CheersApp.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.WVA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.JoinData;
import backend.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryTest extends AppTest {

    private JoinData.Order order;

    @Before
    public void orderSentToWeChat() {
        loggedIn("13800000060");
        // The order starts unpaid; the first test flips its paid flag to change the server's
        // answer.
        order = server.store.part(JoinData.class).addOrder("13800000060", "张三", "13900000001", "上海");
        // as JoinCostAty does once WeChat took the pay request
        APLike.setJoinOrderNo(order.orderNo);
    }

    /** WeChat hands the pay result to WXPayEntryActivity; returns the page it opens next. */
    private Intent payResult(int errCode, String toast) throws Exception {
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        screen.onResp(resp);
        // The toast follows the reply to the server check, so it is awaited before the screen's
        // state is read.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WVA.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Counts the pay-check requests that name this order, to tell whether the screen asked the
     * server at all.
     */
    private int checks() {
        int n = 0;
        for (Req r : server.received) {
            if (r.path.endsWith("pos/weixinPayCheck") && order.orderNo.equals(r.param("orderNo"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void payResultIsCheckedWithTheServer() throws Exception {
        // WeChat's word is not enough: the server holds the order unpaid
        Intent next = payResult(0, "支付失败！");
        // On failure the screen sends the user back to the buy page with isBack set, after exactly
        // one check.
        assertEquals("pos/buyPos", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("isBack", false));
        assertEquals(1, checks());

        order.paid = true;
        // Same success code, but now the order is paid on the server, so the screen shows the
        // success toast and opens the order confirmation page.
        next = payResult(0, "支付成功！");
        assertEquals("pos/confrimPosOrder", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("isBack", false));
    }

    @Test
    public void cancelAndUnreadableCheck() throws Exception {
        // Code -2 is a cancel: the buy page opens without isBack, and no check is sent.
        Intent next = payResult(-2, "取消支付！");
        assertEquals("pos/buyPos", next.getStringExtra("url"));
        assertFalse(next.hasExtra("isBack"));
        assertEquals(0, checks());

        // Pointing agentBaseUrl at a missing path makes the check's reply unreadable, which leads
        // to the error toast and the buy page.
        AppConfig.agentBaseUrl = server.base() + "/missing/";
        assertEquals("pos/buyPos", payResult(0, "支付结果异常！").getStringExtra("url"));
    }
}
