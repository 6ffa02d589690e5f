// Stand-in for the app's backend server: join fee and WeChat pay check, U-chat customers, the alliance h5 pages.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class JoinEndpoints {
    static final String FRONT = "/alliance-front/";
    static final String H5 = "/alliance-source/h5/";
    /** The merchant registration form that the pages' saveAgreement downloads. */
    static final String AGREEMENT = "images/merchantRegForm.png";
    /** The app's WeChat app id (WXPayEntryActivity registers the same). */
    static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    static final String PARTNER_ID = "PARTNER_ID_PLACEHOLDER";
    static final String PAY_KEY = "PAY_KEY_PLACEHOLDER";
    /** Front codes: "0001" bad input, "0002" login lost. */
    static final String BAD_INPUT = "0001";
    static final String EXPIRED = "0002";
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PAGES = {"vipCenter.html", "myOrder.html", "merchantMsg_changeApply.html",
            "merchantQuery.html", "newMerchant.html", "posBind.html", "posQuery.html"};

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final JoinData data = st.part(JoinData.class);

        s.on(FRONT + "member/weixinPay", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.json(Reply.fields("code", EXPIRED, "message", AccountEndpoints.EXPIRED));
            }
            String name = r.param("receiverName");
            String phone = r.param("receiverPhone");
            String address = r.param("address");
            if (Req.isEmpty(name) || Req.isEmpty(address) || phone == null || !PHONE.matcher(phone).matches()) {
                return Reply.json(Reply.fields("code", BAD_INPUT, "message", "请填写正确的收件地址、姓名和手机号"));
            }
            JoinData.Order o = data.addOrder(u.phone, name, phone, address);
            // WeChat's app-pay parameters for the order's prepay id, signed as WeChat checks them
            Map<String, String> pay = new TreeMap<String, String>();
            pay.put("appid", APP_ID);
            pay.put("partnerid", PARTNER_ID);
            // The prepay id is made up here from random bits. A real one comes from WeChat's
            // unified-order call on the merchant's behalf, so the signed parameters below point at
            // no order WeChat knows.
            pay.put("prepayid", "wx" + new BigInteger(96, RANDOM).toString(16));
            pay.put("noncestr", new BigInteger(128, RANDOM).toString(16));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : pay.entrySet()) {
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(signed.append("key=").append(PAY_KEY).toString().getBytes(StandardCharsets.UTF_8));
            return Reply.json(Reply.fields("code", "0000", "message", "下单成功", "order", Reply.fields(
                    "appId", APP_ID, "nonceStr", pay.get("noncestr"), "partnerId", PARTNER_ID,
                    "prepayId", pay.get("prepayid"), "timeStamp", pay.get("timestamp"), "extData", o.orderNo,
                    "sign", String.format("%032X", new BigInteger(1, md5)), "orderNo", o.orderNo)));
        });

        s.on(AccountEndpoints.AGENT + "pos/weixinPayCheck", r -> {
            Store.User u = st.userByKey(r.loginKey());
            JoinData.Order o = data.order(r.param("orderNo"));
            boolean paid = u != null && o != null && o.phone.equals(u.phone) && o.paid;
            return Reply.json(Reply.fields("result", paid ? "SUCCESS" : "FAILURE"));
        });

        s.on(FRONT + "customer/saveUChatCustomer", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front(EXPIRED, AccountEndpoints.EXPIRED, null);
            }
            if (Req.isEmpty(r.param("customerNo")) || Req.isEmpty(r.param("licenseNo"))
                    || Req.isEmpty(r.param("uChatCustomerStr"))) {
                return Reply.front(BAD_INPUT, "商户信息不完整", null);
            }
            data.saveUChatCustomer(new JoinData.UChatCustomer(u.phone, r.param("customerNo"),
                    r.param("licenseNo"), r.param("uChatCustomerStr")));
            return Reply.front("0000", "保存成功", null);
        });

        for (final String page : PAGES) {
            s.on(H5 + page, r -> {
                String key = r.param("LOGINKEY");
                Store.User u = st.userByKey(Req.isEmpty(key) ? r.loginKey() : key);
                String body = u == null ? AccountEndpoints.EXPIRED : u.phone
                        + "<p><a href=\"javascript:control.saveAgreement('" + AGREEMENT + "')\">保存商户信息登记表</a>"
                        + "<p><a href=\"javascript:control.startShareDialog('" + s.base() + H5 + page + "')\">分享</a>"
                        + "<p><a href=\"javascript:control.closeCommercialFinish()\">关闭</a>";
                return new Reply(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + page
                        + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
            });
        }

        s.on(H5 + AGREEMENT, r -> {
            BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 160);
            g.setColor(Color.BLUE);
            for (int y = 20; y < 160; y += 20) {
                g.drawLine(10, y, 110, y);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Reply.bytes(png.toByteArray(), "image/png");
        });
    }
}
