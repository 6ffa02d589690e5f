// Stand-in for the app's backend server: its in-memory data store.
package backend;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class User {
        public String phone;
        public String password;
        public String name;
        /** Phone of the user who recommended this one, or null. */
        public String referrer;
        /** "1" or "2", as the app's screens read it. */
        public String userType = "2";
        public String loginKey;
        public String mobileId;
        /** The push registration id bound by allianceMessage/register, cleared by allianceMessage/unbunding. */
        public String pushId;
        public int order;
        /** The user's recommender number, as qrcode/getUrl and the partner lists show it. */
        public String recommenderNo;
        /** INIT, AUDITING, SUCCESS or REJECT, as recommender/homepageInfo reports it. */
        public String realNameStatus = "INIT";
        /** Account balance, in yuan. */
        public BigDecimal balance = BigDecimal.ZERO;
        public BigDecimal customerCommission = BigDecimal.ZERO;
        public BigDecimal productCommission = BigDecimal.ZERO;
        public BigDecimal recommenderCommission = BigDecimal.ZERO;
        /** The bank card bound by the real-name check (bank name, card number), which withdrawals pay into. */
        public String bankName;
        public String bankAccountNo;
    }

    public static class Feedback {
        public final String phone;
        public final String clientType;
        public final String content;

        Feedback(String phone, String clientType, String content) {
            this.phone = phone;
            this.clientType = clientType;
            this.content = content;
        }
    }

    public static class GuideRecord {
        public final String phone;
        public final String isShowed;

        GuideRecord(String phone, String isShowed) {
            this.phone = phone;
            this.isShowed = isShowed;
        }
    }

    /** A newer app version offered by recommender/versionCheck. */
    public static class Version {
        public final String versionName;
        public final boolean forced;
        public final String description;
        public final byte[] apk;

        public Version(String versionName, boolean forced, String description, byte[] apk) {
            this.versionName = versionName;
            this.forced = forced;
            this.description = description;
            this.apk = apk;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    private final List<GuideRecord> guideRecords = new ArrayList<GuideRecord>();
    private Version version;

    public synchronized User user(String phone) {
        return phone == null ? null : users.get(phone);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** Adds a user; null when the phone is already registered. */
    public synchronized User addUser(String phone, String password, String referrer) {
        if (users.containsKey(phone)) {
            return null;
        }
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.referrer = referrer;
        u.order = users.size() + 1;
        u.recommenderNo = String.format("R%011d", u.order);
        users.put(phone, u);
        return u;
    }

    public synchronized User userByRecommenderNo(String no) {
        for (User u : users.values()) {
            if (u.recommenderNo.equals(no)) {
                return u;
            }
        }
        return null;
    }

    /** The users registered under any of the given users, in order of registration. */
    public synchronized List<User> below(Collection<User> uppers) {
        List<User> result = new ArrayList<User>();
        for (User u : users.values()) {
            for (User upper : uppers) {
                if (upper.phone.equals(u.referrer)) {
                    result.add(u);
                }
            }
        }
        return result;
    }

    private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();

    /** The data one endpoint class keeps (its own class, with a public no-argument constructor), made on first use. */
    public synchronized <T> T part(Class<T> type) {
        Object part = parts.get(type);
        if (part == null) {
            try {
                part = type.getConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            parts.put(type, part);
        }
        return type.cast(part);
    }

    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /** Keeps an uploaded image under its server path, which getImg?url= serves (shared by the areas that upload images). */
    public synchronized void putImage(String path, byte[] bytes) {
        images.put(path, bytes);
    }

    public synchronized byte[] image(String path) {
        return path == null ? null : images.get(path);
    }

    public synchronized User userByKey(String loginKey) {
        if (loginKey == null) {
            return null;
        }
        for (User u : users.values()) {
            if (loginKey.equals(u.loginKey)) {
                return u;
            }
        }
        return null;
    }

    /** Gives the user a fresh login key; the one before it stops working. */
    public synchronized String newLoginKey(User u) {
        u.loginKey = String.format("%016x%016x", random.nextLong(), random.nextLong());
        return u.loginKey;
    }

    public synchronized void setPassword(User u, String password) {
        u.password = password;
    }

    /** Makes a 6-digit SMS code for the phone and purpose, replacing any earlier one, and logs it. */
    public synchronized String newCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code made for the phone and purpose, or null. */
    public synchronized String code(String phone, String purpose) {
        return codes.get(purpose + ":" + phone);
    }

    public synchronized boolean checkCode(String phone, String purpose, String code) {
        return code != null && code.equals(codes.get(purpose + ":" + phone));
    }

    public synchronized void dropCode(String phone, String purpose) {
        codes.remove(purpose + ":" + phone);
    }

    public synchronized void addFeedback(String phone, String clientType, String content) {
        feedback.add(new Feedback(phone, clientType, content));
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<Feedback>(feedback);
    }

    public synchronized void addGuideRecord(String phone, String isShowed) {
        guideRecords.add(new GuideRecord(phone, isShowed));
    }

    public synchronized List<GuideRecord> guideRecords() {
        return new ArrayList<GuideRecord>(guideRecords);
    }

    /** Offers a newer version (null: none). */
    public synchronized void setVersion(Version v) {
        version = v;
    }

    public synchronized Version version() {
        return version;
    }
}
