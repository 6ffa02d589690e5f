// Stand-in for the app's backend server: the home tab's data (notices, pending matters, banners, ads, switches, page versions).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeData {
    /** A notice for every user, as recommender/noticeList and message/toDetail give it. */
    public static class Notice {
        public int id;
        public String title;
        /** "IMPORTANT" pops up in the app; anything else is an ordinary notice. */
        public String level;
        public String type = "SYSTEM";
        public String createTime;
        public String content;
    }

    /** A banner of the home carousel; click is the app's click string ("mobile|web|title|url", "mobile|browser|url" or a url). */
    public static class Banner {
        public int id;
        public String color;
        public String click;
    }

    /** An ad of the third-party ad service; click containing "targets" opens in the app. */
    public static class Ad {
        public String token;
        public String click;
        public String color;
    }

    public final List<Notice> notices = new ArrayList<Notice>();
    public final List<Banner> banners = new ArrayList<Banner>();
    public final List<Ad> ads = new ArrayList<Ad>();
    /** Each user's pending matters: {backlogContent, backlogCount, backlogUrl}. */
    public final Map<String, List<Map<String, Object>>> matters = new HashMap<String, List<Map<String, Object>>>();
    /** The last notice id each user has been sent. */
    public final Map<String, Integer> noticeSent = new HashMap<String, Integer>();
    public boolean recommenderSwitch;
    public boolean riskSwitch;
    public boolean guideSwitch;
    /** Versions of the banner list, the menu page and the guide page: each change makes the app fetch again. */
    public int bannerVersion;
    public int menuVersion = 1;
    public int guideVersion;

    public synchronized Notice addNotice(String title, String level, String content) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.title = title;
        n.level = level;
        n.content = content;
        n.createTime = String.format("2024-01-%02d 09:00:00", Math.min(28, n.id));
        notices.add(n);
        return n;
    }

    public synchronized Notice notice(int id) {
        return id >= 1 && id <= notices.size() ? notices.get(id - 1) : null;
    }

    /** Notices with an id above the given one, newest first. */
    public synchronized List<Notice> noticesAfter(int id) {
        List<Notice> list = new ArrayList<Notice>();
        for (int i = notices.size() - 1; i >= 0 && notices.get(i).id > id; i--) {
            list.add(notices.get(i));
        }
        return list;
    }

    public synchronized Banner addBanner(String color, String click) {
        Banner b = new Banner();
        b.id = banners.size() + 1;
        b.color = color;
        b.click = click;
        banners.add(b);
        bannerVersion++;
        return b;
    }

    public synchronized Banner banner(int id) {
        return id >= 1 && id <= banners.size() ? banners.get(id - 1) : null;
    }

    public synchronized void addAd(String token, String click, String color) {
        Ad a = new Ad();
        a.token = token;
        a.click = click;
        a.color = color;
        ads.add(a);
    }

    public synchronized Ad ad(String token) {
        for (Ad a : ads) {
            if (a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    public synchronized void addMatter(String phone, String content, int count, String url) {
        List<Map<String, Object>> list = matters.get(phone);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            matters.put(phone, list);
        }
        list.add(Reply.fields("backlogContent", content, "backlogCount", String.valueOf(count), "backlogUrl", url));
    }

    public synchronized List<Map<String, Object>> matters(String phone) {
        List<Map<String, Object>> list = matters.get(phone);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    /** Turns the account-opening guide on, as a new guide version. */
    public synchronized void publishGuide() {
        guideSwitch = true;
        guideVersion++;
    }
}
