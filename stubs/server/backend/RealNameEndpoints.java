// Stand-in for the app's backend server: the endpoints of one part of the app.
package backend;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Real-name verification: regions, banks and branches, the submitted form and its photos, the liveness check. */
public class RealNameEndpoints {
    static final String AGENT = AccountEndpoints.AGENT;
    static final String ID_TAKEN = "该身份证号已被其他账户实名认证";
    static final int MAX_CHECKS = 3;
    /** The text fields of the form, as the real-name screens send them. */
    static final String[] FIELDS = {"name", "identityCardId", "openBankName", "openBankNo", "alliedBankCode",
            "sabkCode", "openBankPlaceProvince", "openBankPlaceCity", "branchBankName", "bankAccountId",
            "postAddress", "areaCode", "coordinate"};

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final RealNameData d = st.part(RealNameData.class);
        final SecureRandom random = new SecureRandom();

        s.on(AGENT + "def/getOrganizationList", r -> {
            String parent = text(r.param("parentNo"));
            List<Object> rows = new ArrayList<Object>();
            if (!parent.isEmpty() && RealNameData.row(RealNameData.PROVINCES, parent) == null) {
                return Reply.agent("1", "地区不存在", null);
            }
            for (String[] a : parent.isEmpty() ? RealNameData.PROVINCES : RealNameData.CITIES) {
                if (parent.isEmpty() || a[2].equals(parent)) {
                    rows.add(Reply.fields("code", a[0], "name", a[1]));
                }
            }
            return Reply.agent("0", "", rows);
        });

        s.on(AGENT + "def/getBankList", r -> {
            List<Object> rows = new ArrayList<Object>();
            for (String[] b : RealNameData.BANKS) {
                rows.add(Reply.fields("bankCode", b[0], "bankName", b[1]));
            }
            return Reply.agent("0", "", rows);
        });

        // bankName is the head bank's name followed by the typed text; areaCode a city or a province.
        s.on(AGENT + "recommender/getBranchBank", r -> {
            String bankCode = text(r.param("bankCode"));
            String area = text(r.param("areaCode"));
            String typed = text(r.param("bankName"));
            String head = RealNameData.name(RealNameData.BANKS, bankCode);
            if (!head.isEmpty() && typed.startsWith(head)) {
                typed = typed.substring(head.length());
            }
            List<Object> rows = new ArrayList<Object>();
            for (String[] b : RealNameData.BRANCHES) {
                String province = RealNameData.row(RealNameData.CITIES, b[1])[2];
                if (b[0].equals(bankCode) && (b[1].equals(area) || province.equals(area)) && b[2].contains(typed.trim())) {
                    rows.add(Reply.fields("code", b[3], "name", b[2], "clearingBankCode", b[4], "providerCode", b[5]));
                }
            }
            return Reply.json(rows);
        });

        s.on(AGENT + "recommender/queryRecommenderByICNo", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            if (d.holderOf(text(r.param("identityNo")), u.phone) != null) {
                return Reply.agent("1", ID_TAKEN, null);
            }
            return Reply.agent("0", "", null);
        });

        // Photos come as file parts identityCardFileN, or as identityCardFilePathN naming a photo kept from before.
        s.on(AGENT + "recommender/commitAuthenticationRealName", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            Map<String, String> info = new LinkedHashMap<String, String>();
            for (String f : FIELDS) {
                info.put(f, text(r.param(f)));
            }
            if (info.get("name").isEmpty() || info.get("identityCardId").isEmpty()
                    || info.get("bankAccountId").isEmpty() || RealNameData.branch(info.get("openBankNo")) == null) {
                return Reply.agent("1", "请填写完整的认证信息", null);
            }
            if (d.holderOf(info.get("identityCardId"), u.phone) != null) {
                return Reply.agent("1", ID_TAKEN, null);
            }
            Map<String, String> before = d.submitted.get(u.phone);
            for (int n = 1; n <= 3; n++) {
                Req.Part file = r.files.get("identityCardFile" + n);
                String path = text(r.param("identityCardFilePath" + n));
                if (file != null && file.bytes.length > 0) {
                    path = "upload/idcard/" + u.recommenderNo + "_" + n + "_" + System.nanoTime() + ".jpg";
                    st.putImage(path, file.bytes);
                } else if (before == null || !path.equals(before.get("identityCardFile" + n))) {
                    path = "";
                }
                info.put("identityCardFile" + n, path);
            }
            if (info.get("identityCardFile1").isEmpty() || info.get("identityCardFile2").isEmpty()) {
                return Reply.agent("1", "请上传身份证照片", null);
            }
            d.submitted.put(u.phone, info);
            u.realNameStatus = "AUDITING";
            // the bank card the withdrawals pay out to
            u.bankName = RealNameData.name(RealNameData.BANKS, RealNameData.branch(info.get("openBankNo"))[0]);
            u.bankAccountNo = info.get("bankAccountId");
            return Reply.agent("0", "提交成功", null);
        });

        s.on(AGENT + "recommender/getRealNameInfo", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.agent("2", AccountEndpoints.EXPIRED, null);
            }
            Map<String, String> i = d.submitted.get(u.phone);
            if (i == null) {
                return Reply.agent("0", "", null);
            }
            String province = i.get("openBankPlaceProvince");
            String city = i.get("openBankPlaceCity");
            return Reply.agent("0", "", Reply.fields("bankAccountId", i.get("bankAccountId"),
                    "identityCardFile1", i.get("identityCardFile1"), "identityCardFile2", i.get("identityCardFile2"),
                    "identityCardFile3", i.get("identityCardFile3"), "identityCardId", i.get("identityCardId"),
                    "name", i.get("name"),
                    "bankName", RealNameData.name(RealNameData.BANKS, RealNameData.branch(i.get("openBankNo"))[0]),
                    "openBankName", i.get("openBankName"), "openBankNo", i.get("openBankNo"),
                    "openBankPlaceCity", city, "openBankPlaceCityNM", RealNameData.name(RealNameData.CITIES, city),
                    "openBankPlaceProvince", province,
                    "openBankPlaceProvinceNM", RealNameData.name(RealNameData.PROVINCES, province),
                    "postAddress", i.get("postAddress")));
        });

        s.on(AGENT + "html/agreement.html", r -> new Reply(200, "text/html;charset=UTF-8", ("<html><head>"
                + "<meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>星联用户使用协议</h3><p>您提交的实名信息"
                + "仅用于核实身份及发放活动奖励和返现奖金。</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        s.on(AGENT + "getImg", r -> {
            byte[] image = st.image(r.param("url"));
            return image == null ? new Reply(404, "text/plain", "not found".getBytes()) : Reply.bytes(image, "image/jpeg");
        });

        // Liveness, step 1: the ID number and name must be the submitted ones; the reply carries the ID photo.
        s.on(AGENT + "recommender/faceRecoIdentify", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front("2", AccountEndpoints.EXPIRED, null);
            }
            int failed = d.failedChecks.getOrDefault(u.phone, 0);
            if (failed >= MAX_CHECKS) {
                return Reply.front("1003", "认证次数已达上限", null);
            }
            Map<String, String> i = d.submitted.get(u.phone);
            if (i == null || !i.get("identityCardId").equalsIgnoreCase(text(r.param("citizenId")))
                    || !i.get("name").equals(r.param("name"))) {
                d.failedChecks.put(u.phone, failed + 1);
                return Reply.front("1001", "身份信息与实名资料不符", null);
            }
            String faceCode = new BigInteger(64, random).toString(16);
            String photo = Base64.getEncoder().encodeToString(st.image(i.get("identityCardFile1")));
            d.faceCodes.put(u.phone, new String[] {faceCode, photo});
            return Reply.front("0000", "", Reply.fields("faceCode", faceCode, "databaseImageContent", photo));
        });

        // Liveness, step 2: the face code and ID photo of step 1, with a face picture from the camera.
        s.on(AGENT + "recommender/faceRecoPairVerify", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.front("2", AccountEndpoints.EXPIRED, null);
            }
            String[] issued = d.faceCodes.remove(u.phone);
            byte[] face = Base64.getDecoder().decode(text(r.param("query_image_package")));
            if (issued == null || !issued[0].equals(r.param("faceCode"))
                    || !issued[1].equals(r.param("database_image_content"))
                    || ImageIO.read(new ByteArrayInputStream(face)) == null) {
                return Reply.front("1002", "人脸比对未通过", null);
            }
            u.realNameStatus = "SUCCESS";
            return Reply.front("0000", "", null);
        });
    }

    static String text(String s) {
        return s == null ? "" : s;
    }
}
