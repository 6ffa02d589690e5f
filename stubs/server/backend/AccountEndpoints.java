// Stand-in for the app's backend server: accounts (register, login, SMS codes, passwords), feedback, guide record, version check.
package backend;

import java.util.regex.Pattern;

/**
 * Registers the account endpoints on a BackendServer, each answering through Reply.agent with "0"
 * for success, "1" for a refused request and "2" when the login key is unknown. Registration and
 * password recovery each go through a per-phone SMS code of their own kind (REGISTER or FIND_PWD),
 * kept in the server's Store, which must be requested first and is dropped only after the step it
 * guards succeeds. Register, login and password change end in loggedIn, which issues the login key
 * later calls send back.
 */
public class AccountEndpoints {
    static final String AGENT = "/agentmobile/";
    public static final String EXPIRED = "登录已失效，请重新登录";
    static final String REGISTER = "register";
    static final String FIND_PWD = "findPwd";
    static final String APK_PATH = "/download/update.apk";
    /**
     * An 11-digit number starting with 1, optionally after a two-digit country code with an
     * optional "+" and hyphen: "13800138000" and "+86-13800138000" both match, "23800138000" does
     * not.
     */
    private static final Pattern PHONE = Pattern.compile("^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$");
    /**
     * 6 to 15 ASCII letters or digits, nothing else.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,15}$");

    public static void register(final BackendServer s) {
        final Store st = s.store;

        s.on(AGENT + "recommender/sendCheckCodeRegister", r -> {
            String phone = r.param("mobile");
            if (!valid(PHONE, phone)) {
                return Reply.agent("1", "手机号格式错误", null);
            }
            // A code is not issued for a phone that already has an account.
            if (st.user(phone) != null) {
                return Reply.agent("1", "该手机号已注册", null);
            }
            st.newCode(phone, REGISTER);
            return Reply.agent("0", "验证码已发送", null);
        });

        s.on(AGENT + "recommender/register", r -> {
            String phone = r.param("mobile");
            String referrer = r.param("upperRecommanderNo");
            if (!valid(PHONE, phone)) {
                return Reply.agent("1", "手机号格式错误", null);
            }
            if (st.user(phone) != null) {
                return Reply.agent("1", "该手机号已注册", null);
            }
            // The code is checked before the password and is not dropped on a later refusal, so a
            // user who mistyped the password can retry with the same code.
            if (!st.checkCode(phone, REGISTER, r.param("verificationCode"))) {
                return Reply.agent("1", "验证码错误", null);
            }
            if (!valid(PASSWORD, r.param("password"))) {
                return Reply.agent("1", "密码格式错误", null);
            }
            // the referrer is typed as a phone (11 characters) or a recommender number (12)
            Store.User upper = null;
            if (!Req.isEmpty(referrer)) {
                // A phone match wins over a recommender-number match; the new user stores the
                // referrer's phone whichever way it was typed.
                upper = st.user(referrer) != null ? st.user(referrer) : st.userByRecommenderNo(referrer);
                if (upper == null) {
                    return Reply.agent("1", "推荐人不存在", null);
                }
            }
            Store.User u = st.addUser(phone, r.param("password"), upper == null ? null : upper.phone);
            if (u == null) {
                return Reply.agent("1", "该手机号已注册", null);
            }
            st.dropCode(phone, REGISTER);
            return loggedIn(st, u, "注册成功");
        });

        s.on(AGENT + "recommender/login", r -> {
            Store.User u = st.user(r.param("mobile"));
            if (u == null || !u.password.equals(r.param("password"))) {
                return Reply.agent("1", "用户名或密码错误", null);
            }
            // The device id from each successful login replaces the stored one.
            u.mobileId = r.param("mobileId");
            return loggedIn(st, u, "登录成功");
        });

        s.on(AGENT + "recommender/sendCheckCodeFindPwd", r -> {
            String phone = r.param("mobile");
            if (st.user(phone) == null) {
                return Reply.agent("1", "该手机号未注册", null);
            }
            st.newCode(phone, FIND_PWD);
            return Reply.agent("0", "验证码已发送", null);
        });

        s.on(AGENT + "recommender/verificationCode", r -> {
            // Only checks the FIND_PWD code and leaves it in place, so findPassword can check the
            // same code again.
            if (!st.checkCode(r.param("mobile"), FIND_PWD, r.param("verificationCode"))) {
                return Reply.agent("1", "验证码错误", null);
            }
            return Reply.agent("0", "验证成功", null);
        });

        s.on(AGENT + "recommender/findPassword", r -> {
            String phone = r.param("mobile");
            Store.User u = st.user(phone);
            // An unknown phone and a wrong code give the same reply.
            if (u == null || !st.checkCode(phone, FIND_PWD, r.param("verificationCode"))) {
                return Reply.agent("1", "验证码错误", null);
            }
            if (!valid(PASSWORD, r.param("password"))) {
                return Reply.agent("1", "密码格式错误", null);
            }
            st.setPassword(u, r.param("password"));
            st.dropCode(phone, FIND_PWD);
            return Reply.agent("0", "找回密码成功", null);
        });

        s.on(AGENT + "recommender/changePassword", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", EXPIRED, null);
            }
            if (!u.password.equals(r.param("password"))) {
                return Reply.agent("1", "原密码错误", null);
            }
            if (!valid(PASSWORD, r.param("newPassword"))) {
                return Reply.agent("1", "密码格式错误", null);
            }
            st.setPassword(u, r.param("newPassword"));
            return loggedIn(st, u, "修改成功");
        });

        s.on(AGENT + "appFeedback/saveFeedback", r -> {
            // The login check comes before the content checks, so a stale key gets "2" even with
            // empty content.
            Store.User u = st.userByKey(r.loginKey());
            String content = r.param("content");
            if (u == null) {
                return Reply.agent("2", EXPIRED, null);
            }
            if (content == null || content.trim().isEmpty()) {
                return Reply.agent("1", "请填写反馈内容", null);
            }
            // Counts code points, so a character outside the BMP such as an emoji counts once, not
            // twice.
            if (content.codePointCount(0, content.length()) > 200) {
                return Reply.agent("1", "反馈内容不能超过200字", null);
            }
            st.addFeedback(u.phone, r.param("clientType"), content);
            return Reply.agent("0", "提交成功，感谢您的反馈", null);
        });

        s.on(AGENT + "recmdrGuideRecord/saveGuideRecodr", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", EXPIRED, null);
            }
            st.addGuideRecord(u.phone, r.param("isShowed"));
            return Reply.agent("0", "保存成功", null);
        });

        s.on(AGENT + "recommender/versionCheck", r -> {
            if (st.userByKey(r.loginKey()) == null) {
                return Reply.agent("2", EXPIRED, null);
            }
            Store.Version v = st.version();
            String appVersion = r.param("appVersion");
            // No configured version, or one not newer than the app's, answers checkStatus "0"; a
            // missing appVersion compares as version 0, so any configured version above 0 is
            // offered.
            if (v == null || compareVersions(v.versionName, appVersion == null ? "" : appVersion) <= 0) {
                return Reply.agent("0", "已是最新版本",
                        Reply.fields("checkStatus", "0", "updatePath", "", "description", ""));
            }
            // checkStatus "2" marks a forced update and "1" an optional one; updatePath points at
            // this server's own APK_PATH route.
            return Reply.agent("0", "发现新版本", Reply.fields("checkStatus", v.forced ? "2" : "1",
                    "updatePath", s.base() + APK_PATH, "description", v.description));
        });

        s.on(APK_PATH, r -> {
            Store.Version v = st.version();
            if (v == null || v.apk == null) {
                return new Reply(404, "text/plain", "not found".getBytes());
            }
            return Reply.bytes(v.apk, "application/vnd.android.package-archive");
        });
    }

    private static Reply loggedIn(Store st, Store.User u, String msg) {
        // Each call asks the Store for a new login key for the user.
        return Reply.agent("0", msg, Reply.fields("loginKey", st.newLoginKey(u), "userType", u.userType));
    }

    private static boolean valid(Pattern p, String s) {
        return s != null && p.matcher(s).matches();
    }

    /** Compares dotted version names number by number ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        // Splitting on runs of non-digits: "1.10" gives [1, 10] and "1.9" gives [1, 9], so the
        // second part decides and the result is 1; a leading non-digit as in "v2" gives an empty
        // first part, read as 0.
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A digit run too long for a long makes parseLong throw, which BackendServer.serve
            // turns into a 500 reply.
            long xi = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long yi = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }
}
