// Stand-in for the app's backend server: the real-name area's data (regions, banks, branches) and what each user submitted.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameData {
    /** Provinces: code, name. */
    static final String[][] PROVINCES = {
            {"110000", "北京市"}, {"440000", "广东省"}, {"330000", "浙江省"}};
    /** Cities: code, name, province code. */
    static final String[][] CITIES = {
            {"110100", "北京市", "110000"},
            {"440100", "广州市", "440000"}, {"440300", "深圳市", "440000"},
            {"330100", "杭州市", "330000"}, {"330200", "宁波市", "330000"}};
    /** Head banks: code, name. */
    static final String[][] BANKS = {
            {"102", "中国工商银行"}, {"105", "中国建设银行"}, {"308", "招商银行"}};
    /** Branches: bank code, city code, name, allied bank code, clearing bank code, provider code. */
    static final String[][] BRANCHES = {
            {"102", "110100", "中国工商银行北京朝阳支行", "102100000458", "102100099996", "10211001"},
            {"102", "110100", "中国工商银行北京海淀支行", "102100000661", "102100099996", "10211002"},
            {"102", "440300", "中国工商银行深圳福田支行", "102584002019", "102584099993", "10258401"},
            {"102", "440300", "中国工商银行深圳南山支行", "102584002334", "102584099993", "10258402"},
            {"105", "440100", "中国建设银行广州天河支行", "105581002053", "105581000010", "10558101"},
            {"105", "330100", "中国建设银行杭州西湖支行", "105331000117", "105331000019", "10533101"},
            {"308", "110100", "招商银行北京朝阳支行", "308100005176", "308584000013", "30810001"},
            {"308", "330200", "招商银行宁波海曙支行", "308332010012", "308584000013", "30833201"}};

    /** A user's last submission: the form's fields, with identityCardFile1..3 the stored photo paths. */
    public final Map<String, Map<String, String>> submitted = new ConcurrentHashMap<String, Map<String, String>>();
    /** Liveness: the face code issued to a user, and the ID photo sent with it. */
    final Map<String, String[]> faceCodes = new ConcurrentHashMap<String, String[]>();
    /** Liveness: failed identity checks per user. */
    final Map<String, Integer> failedChecks = new ConcurrentHashMap<String, Integer>();

    static String[] row(String[][] rows, String code) {
        for (String[] r : rows) {
            if (r[0].equals(code)) {
                return r;
            }
        }
        return null;
    }

    static String name(String[][] rows, String code) {
        String[] r = row(rows, code);
        return r == null ? "" : r[1];
    }

    static String[] branch(String providerCode) {
        for (String[] b : BRANCHES) {
            if (b[5].equals(providerCode)) {
                return b;
            }
        }
        return null;
    }

    /** The user (phone) other than this one who submitted the ID number, or null. */
    String holderOf(String idNumber, String phone) {
        for (Map.Entry<String, Map<String, String>> e : submitted.entrySet()) {
            if (!e.getKey().equals(phone) && e.getValue().get("identityCardId").equalsIgnoreCase(idNumber)) {
                return e.getKey();
            }
        }
        return null;
    }
}
