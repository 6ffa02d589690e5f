// Stand-in for the app's backend server: the home tab (home info, menu and guide pages, banners and their images, notices, counts, pending matters, commissions, push id, third-party ads).
package backend;

import com.pay.common.util.DigestUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class HomeEndpoints {
    static final String AGENT = AccountEndpoints.AGENT;
    static final String FRONT = "/alliance-front/";
    /** The key the app signs its front requests with (SignUtil). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** The home page's menu: label and the command its button sends with confirm(). */
    static final String[][] MENU = {
            {"新增商户", "add_customer"}, {"商户查询", "find_customer"}, {"我的账户", "my_account"},
            {"协议签订", "sign_list"}, {"终端教程", "pos_help"}, {"推荐注册", "recommender"},
            {"我的收益", "my_profit"}, {"机具到货", "confrimPosOrder"}, {"机具采购单查询", "posPurchaseQuery"},
            {"结算变更", "settlementCardChanged"}, {"机具绑定", "bindingPosList"}, {"风险处理", "risk_list"},
            {"机具查询", "posList"}, {"机具采购", "java|web|机具采购|pos/buyPos"},
            {"会员中心", "menu_flag@#{\"isRealName\":true,\"url\":\"vipCenter.html\"}"},
            {"客服热线", "java|call|4000000000"}};

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final HomeData home = st.part(HomeData.class);

        s.on(AGENT + "recommender/homepageInfo", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            int subCount = st.below(Collections.singletonList(u)).size();
            synchronized (home) {
                return Reply.agent("0", "查询成功", Reply.fields("subCount", String.valueOf(subCount),
                        "audiRejectReason", "", "realNamestatus", u.realNameStatus,
                        "recommenderSwitch", onOff(home.recommenderSwitch), "riskSwitch", onOff(home.riskSwitch),
                        "menuAddress", "home/menu.html",
                        "homeUpdateTime", String.valueOf(home.menuVersion),
                        "guideSwitch", onOff(home.guideSwitch), "guideUpdateTime", String.valueOf(home.guideVersion),
                        "guideUrl", "home/guide.html", "backlog", home.matters(u.phone)));
            }
        });

        s.on(AGENT + "home/menu.html", r -> {
            StringBuilder page = new StringBuilder(page("首页"));
            for (String[] item : MENU) {
                page.append("<button onclick='confirm(this.value)' value='").append(item[1].replace("'", "&#39;"))
                        .append("'>").append(item[0]).append("</button>\n");
            }
            return html(page.append("</body></html>").toString());
        });

        s.on(AGENT + "home/guide.html", r -> html(page("开户指南")
                + "<p>开户指南：新增商户、签订协议、绑定机具。</p>\n"
                + "<button onclick=\"alert('java:close')\">我知道了</button></body></html>"));

        s.on(AGENT + "recommender/getHomePagePic", r -> {
            if (st.userByKey(r.loginKey()) == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            synchronized (home) {
                for (HomeData.Banner b : home.banners) {
                    list.add(Reply.fields("id", String.valueOf(b.id),
                            "picAddress", s.base() + AGENT + "img/banner.png?id=" + b.id, "picUrl", b.click));
                }
                return Reply.agent("0", "查询成功",
                        Reply.fields("updateTime", String.valueOf(home.bannerVersion), "list", list));
            }
        });

        s.on(AGENT + "img/banner.png", r -> {
            HomeData.Banner b = home.banner(parseInt(r.param("id")));
            return b == null ? notFound() : Reply.bytes(png(b.color), "image/png");
        });

        s.on(AGENT + "recommender/noticeList", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            synchronized (home) {
                List<HomeData.Notice> after = home.noticesAfter(parseInt(r.param("messageId")));
                for (HomeData.Notice n : after) {
                    list.add(Reply.fields("id", String.valueOf(n.id), "createTime", n.createTime,
                            "title", n.title, "level", n.level, "type", n.type));
                }
                if (!after.isEmpty()) {
                    home.noticeSent.put(u.phone, after.get(0).id);
                }
            }
            return Reply.agent("0", "查询成功", list);
        });

        s.on(AGENT + "message/toDetail", r -> {
            HomeData.Notice n = home.notice(parseInt(r.param("messageId")));
            return n == null ? notFound() : html(page(n.title) + "<h3>" + n.title + "</h3><p>" + n.createTime
                    + "</p><p>" + n.content + "</p></body></html>");
        });

        s.on(AGENT + "recommender/noticeNum", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            int notices;
            int matters = 0;
            synchronized (home) {
                Integer sent = home.noticeSent.get(u.phone);
                notices = home.noticesAfter(sent == null ? 0 : sent).size();
                for (Map<String, Object> m : home.matters(u.phone)) {
                    matters += parseInt((String) m.get("backlogCount"));
                }
            }
            return Reply.agent("0", "查询成功", Reply.fields("totalCount", String.valueOf(notices + matters),
                    "waitTransactThingCount", String.valueOf(matters), "noticeCount", String.valueOf(notices)));
        });

        s.on(AGENT + "recommender/waitTransactThing", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            return Reply.agent("0", "查询成功", Reply.fields("audiRejectReason", "",
                    "realNamestatus", u.realNameStatus, "backlog", home.matters(u.phone)));
        });

        s.on(AGENT + "recommender/totalCommission", r -> {
            if (r.loginKey() == null) {
                return Reply.agent("0001", "缺少登录信息", null);
            }
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("0002", AccountEndpoints.EXPIRED, null);
            }
            BigDecimal total = u.customerCommission.add(u.productCommission).add(u.recommenderCommission);
            return Reply.agent("0000", "查询成功", Reply.fields("total", yuan(total),
                    "customerCommission", yuan(u.customerCommission), "productCommission", yuan(u.productCommission),
                    "recommenderCommission", yuan(u.recommenderCommission)));
        });

        s.on(FRONT + "allianceMessage/register", r -> {
            if (Req.isEmpty(r.param("pushId")) || !signed(r)) {
                return Reply.front("0001", "参数错误", null);
            }
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front("0002", AccountEndpoints.EXPIRED, null);
            }
            u.pushId = r.param("pushId");
            return Reply.front("0000", "绑定成功", null);
        });

        // the third-party ad service: its ads as a bare array
        s.on("/letou/a", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            synchronized (home) {
                for (HomeData.Ad a : home.ads) {
                    list.add(Reply.fields("cm", a.click, "pm", new ArrayList<String>(), "token", a.token,
                            "url", s.base() + "/letou/img/ad.png?token=" + a.token));
                }
            }
            return Reply.json(list);
        });

        s.on("/letou/img/ad.png", r -> {
            HomeData.Ad a = home.ad(String.valueOf(r.param("token")));
            return a == null ? notFound() : Reply.bytes(png(a.color), "image/png");
        });
    }

    /** The sign the app puts on front requests: md5 of the other params as k=v sorted case-insensitively, then the key. */
    static boolean signed(Req r) throws Exception {
        Map<String, String> sorted = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(r.params);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return DigestUtil.md5(text.append(SIGN_KEY).toString()).equals(r.param("sign"));
    }

    static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String yuan(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>\n";
    }

    static Reply html(String page) {
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes());
    }

    /** A small solid image in the colour given as hex digits ("ff1014"). */
    static byte[] png(String hex) throws Exception {
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 24];
        Arrays.fill(pixels, 0xff000000 | Integer.parseInt(hex, 16));
        image.setRGB(0, 0, 64, 24, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
