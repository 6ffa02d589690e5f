// Stand-in for the app's backend server: the endpoints of one part of the app.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The partner tab: whitelist, notices, partner counts and lists (with search), and its h5 pages. */
public class PartnerEndpoints {
    static final int PAGE_SIZE = 10;

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final PartnerData d = st.part(PartnerData.class);
        final String agent = AccountEndpoints.AGENT;

        s.on(agent + "recommender/isWhilteList", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return expired();
            }
            return Reply.agent("0000", "", Reply.fields("isWhiteList", d.whiteList.contains(u.phone) ? "Y" : "N"));
        });

        s.on(agent + "recommender/noticeCarousel", r -> {
            if (st.userByKey(r.loginKey()) == null) {
                return expired();
            }
            synchronized (d.notices) {
                return Reply.agent("0000", "", new ArrayList<String>(d.notices));
            }
        });

        s.on(agent + "recommender/mySubordinateCount", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            List<Store.User> sons = st.below(Collections.singletonList(u));
            return Reply.agent("0000", "", Reply.fields(
                    "son", level(u, sons.size(), d.sonRebate),
                    "grandson", level(u, st.below(sons).size(), d.grandsonRebate)));
        });

        s.on(agent + "recommender/mySubordinate", r -> partners(st, r, 1));
        s.on(agent + "recommender/myGrandsons", r -> partners(st, r, 2));

        s.on(agent + "html/how_disciple.html", r -> html("如何招募合伙人",
                "<p>1. 点击下方按钮，把你的推荐链接分享给朋友。</p><p>2. 朋友通过链接注册，成为你的一级合伙人；"
                        + "他推荐的人是你的二级合伙人。</p><p>3. 合伙人的商户交易给你带来分润。</p>"
                        + "<button onclick=\"control.textJs()\">立即分享</button>"));
        s.on(agent + "html/why_disciple.html", r -> html("为什么招募合伙人",
                "<p>一级合伙人带来分润，二级合伙人也带来分润，推荐越多收益越长。</p>"
                        + "<button onclick=\"control.textJs()\">立即分享</button>"));

        s.on("/zerocost/zeroCost.html", r -> {
            Store.User u = st.userByKey(r.param("LOGINKEY"));
            if (u == null) {
                return html("零成本招募合伙人", "<p>" + AccountEndpoints.EXPIRED + "</p>");
            }
            int sons = st.below(Collections.singletonList(u)).size();
            return html("零成本招募合伙人", "<p>你的推荐码：" + u.recommenderNo + "，已招募一级合伙人 " + sons
                    + " 位。</p><p>分享推荐链接，朋友注册即成为你的合伙人，无需任何费用。</p>"
                    + "<button onclick=\"control.startShareDialog('" + MeEndpoints.link(s, u) + "')\">立即分享</button>");
        });
    }

    private static Reply expired() {
        return Reply.agent("2", AccountEndpoints.EXPIRED, null);
    }

    private static Map<String, Object> level(Store.User u, int count, String rebate) {
        return Reply.fields("recommenderNo", u.recommenderNo, "count", String.valueOf(count), "rebate", rebate);
    }

    /** One page of the level-one (depth 1) or level-two (depth 2) partners, filtered by subName when given. */
    private static Reply partners(Store st, Req r, int depth) {
        Store.User u = st.userByKey(r.loginKey());
        if (u == null) {
            return expired();
        }
        int pageNo = r.pageNo();
        if (pageNo < 1) {
            return Reply.agent("0001", "页码错误", null);
        }
        List<Store.User> list = st.below(Collections.singletonList(u));
        if (depth == 2) {
            list = st.below(list);
        }
        String subName = r.param("subName");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.User p : list) {
            if (!Req.isEmpty(subName) && (p.name == null || !p.name.contains(subName))) {
                continue;
            }
            rows.add(Reply.fields("phoneNo", p.phone, "recommenderNo", p.recommenderNo,
                    "recommenderName", p.name == null ? "" : p.name,
                    "subCount", String.valueOf(st.below(Collections.singletonList(p)).size()),
                    "customerCount", String.valueOf(merchants(st, p))));
        }
        int from = Math.min((pageNo - 1) * PAGE_SIZE, rows.size());
        return Reply.agent("0000", "", rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    /** The merchants the user has added through the merchant form. */
    static int merchants(Store st, Store.User u) {
        int n = 0;
        for (WebData.Customer c : st.part(WebData.class).customers.values()) {
            if (u.phone.equals(c.owner)) {
                n++;
            }
        }
        return n;
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
