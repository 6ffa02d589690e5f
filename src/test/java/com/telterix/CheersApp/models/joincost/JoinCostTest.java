/*
 * Exercises JoinCostAty against the test server. A filled form creates an unpaid order for the
 * logged-in phone, while bad input, a stale login key or a failing URL each end in a toast and
 * create no order. submit fills the address, name and phone fields and taps join; orders reads the
 * JoinData part of the server store.
 */
package com.telterix.CheersApp.models.joincost;

import android.widget.EditText;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.models.joincost.ui.activity.JoinCostAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.JoinData;
import backend.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JoinCostTest extends AppTest {

    private JoinCostAty screen;

    @Before
    public void open() {
        loggedIn("13800000059");
        // APLike.orderNo is cleared before each test, so the final assertNull reflects only this
        // run.
        APLike.orderNo = null;
        screen = Robolectric.buildActivity(JoinCostAty.class).setup().get();
    }

    private void submit(String address, String name, String phone) {
        // Resetting the toasts keeps a message from an earlier submit from satisfying the next
        // check.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.ed_join_address)).setText(address);
        ((EditText) screen.findViewById(R.id.ed_join_name)).setText(name);
        ((EditText) screen.findViewById(R.id.ed_join_number)).setText(phone);
        screen.findViewById(R.id.btn_join_join).performClick();
    }

    private JoinData orders() {
        return server.store.part(JoinData.class);
    }

    @Test
    public void joinFeeOrderIsMadeAndWeChatAnswersNotInstalled() throws Exception {
        submit("上海市浦东新区1号", "张三", "13900000001");
        String noClient = screen.getString(R.string.app_tip_no_client);
        // The wait ends on the no-client toast, which appears only after the order request has
        // been answered.
        await(() -> noClient.equals(ShadowToast.getTextOfLatestToast()));

        // The order carries the logged-in phone, while the receiver fields come from the form.
        JoinData.Order order = orders().orders().get(0);
        assertEquals("13800000059", order.phone);
        assertEquals("张三", order.receiverName);
        assertEquals("13900000001", order.receiverPhone);
        assertEquals("上海市浦东新区1号", order.address);
        assertFalse(order.paid);
        // The last request sent carries type "1" and a non-empty sign parameter.
        Req sent = server.received.get(server.received.size() - 1);
        assertEquals("1", sent.param("type"));
        assertFalse(sent.param("sign").isEmpty());
        // no pay request went to WeChat, so no order number waits for a pay result
        assertNull(APLike.orderNo);
    }

    @Test
    public void emptyFieldsAreRefusedAndServerErrorsShown() throws Exception {
        submit("", "张三", "13900000001");
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        submit("上海", "", "13900000001");
        assertEquals("收件人姓名不能为空", ShadowToast.getTextOfLatestToast());
        submit("上海", "张三", "");
        assertEquals("收件人手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());

        // The five-digit phone passes the local checks but is refused by the server, which answers
        // with its own message.
        submit("上海", "张三", "12345");
        await(() -> "请填写正确的收件地址、姓名和手机号".equals(ShadowToast.getTextOfLatestToast()));
        // Replacing the stored login key with "stale" makes the server reject the session.
        APLike.setLoginKey(RuntimeEnvironment.getApplication(), "stale");
        submit("上海", "张三", "13900000001");
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Pointing frontBaseUrl at a path the test server does not serve makes the join request
        // fail, and the toast shows the 404 status code.
        AppConfig.frontBaseUrl = server.base() + "/gone/";
        submit("上海", "张三", "13900000001");
        await(() -> "服务器异常,状态码404".equals(ShadowToast.getTextOfLatestToast()));
        // None of the failed attempts left an order in the store.
        assertTrue(orders().orders().isEmpty());
    }
}
