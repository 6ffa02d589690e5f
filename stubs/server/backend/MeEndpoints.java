// Stand-in for the app's backend server: the me tab (balance, log out, push unbinding, subordinates, recommend link and QR, about page).
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MeEndpoints {
    static final String FRONT = "/alliance-front/";
    static final int PAGE_SIZE = 10;

    public static void register(final BackendServer s) {
        final Store st = s.store;

        s.on(AccountEndpoints.AGENT + "recommender/remainAccountInfo", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            return Reply.agent("0", "查询成功", Reply.fields(
                    "accountAmount", u.balance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(),
                    "SubCount", String.valueOf(st.below(Collections.singletonList(u)).size())));
        });

        s.on(AccountEndpoints.AGENT + "recommender/logout", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            u.loginKey = null;
            return Reply.agent("0", "退出成功", null);
        });

        s.on(FRONT + "allianceMessage/unbunding", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front("0002", AccountEndpoints.EXPIRED, null);
            }
            u.pushId = null;
            return Reply.front("0000", "解绑成功", null);
        });

        s.on(FRONT + "recommender/mySubordinate2", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front("0002", AccountEndpoints.EXPIRED, null);
            }
            int pageNo = r.pageNo();
            if (pageNo < 1) {
                return Reply.front("0001", "页码错误", null);
            }
            String name = r.param("searchName");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Store.User sub : st.below(Collections.singletonList(u))) {
                if (Req.isEmpty(name) || (sub.name != null && sub.name.contains(name))) {
                    rows.add(Reply.fields("recommender_name", sub.name, "phone_no", sub.phone,
                            "subcount", String.valueOf(st.below(Collections.singletonList(sub)).size()),
                            "customercount", String.valueOf(PartnerEndpoints.merchants(st, sub))));
                }
            }
            int from = Math.min(rows.size(), (pageNo - 1) * PAGE_SIZE);
            return Reply.front("0000", "查询成功",
                    rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
        });

        s.on(AccountEndpoints.AGENT + "qrcode/getUrl", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            return Reply.agent("0", "查询成功",
                    Reply.fields("recommenderNo", u.recommenderNo, "url", signUp(s)));
        });

        s.on(AccountEndpoints.AGENT + "qrcode/getImg", r -> {
            Store.User u = st.userByKey(r.loginKey());
            // the app reads the body as an image only: an empty one tells it there is none
            return Reply.bytes(u == null ? new byte[0] : qrPng(link(s, u)), "image/png");
        });

        s.on(AccountEndpoints.AGENT + "html/about.html", r -> new Reply(200, "text/html;charset=UTF-8",
                ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>关于我们</title>"
                        + "<script>function version(v){document.getElementById('version').textContent='V'+v;}</script>"
                        + "</head><body><h3>关于我们</h3><p>当前版本：<span id=\"version\"></span></p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
    }

    /** The sign-up page; the app adds the recommender number to it. */
    static String signUp(BackendServer s) {
        return s.base() + "/alliance-source/h5/register.html";
    }

    /** The sign-up link a user shares: it carries the user's recommender number. */
    static String link(BackendServer s, Store.User u) {
        return signUp(s) + "?recommenderNo=" + u.recommenderNo;
    }

    static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
