// Stand-in for the app's backend server: the web container's pages and what they send (merchant forms with photos, number recognition, receipts, QR images, contracts and their signatures).
package backend;

import net.sourceforge.tess4j.Tesseract;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class WebEndpoints {
    static final String AGENT = AccountEndpoints.AGENT;
    /** The merchant form's required fields, with the names its errors give. */
    static final String[][] REQUIRED = {{"customerName", "商户名称"}, {"phoneNo", "联系电话"}, {"file1", "营业执照照片"}};
    /** Text the app adds to every form, which is no merchant field. */
    static final List<String> NOT_FIELDS = java.util.Arrays.asList("cid", "loginKey", "jpushRegistId", "coordinate", "mobileId");

    public static void register(final BackendServer s) {
        final Store st = s.store;
        final WebData data = st.part(WebData.class);

        // The merchant form (LocalDevice.upload): a new merchant answers SUCCESS:<id> (the app opens its page), a change SUCCESS.
        s.on(AGENT + "customer/saveCustomer", r -> {
            Store.User u = st.userByKey(r.loginKey());
            if (u == null) {
                return Reply.text("ERROR:" + AccountEndpoints.EXPIRED);
            }
            WebData.Customer c = owned(data, u, r.param("cid"));
            if (c == null && !Req.isEmpty(r.param("cid"))) {
                return Reply.text("ERROR:商户不存在");
            }
            List<String> missing = new ArrayList<String>();
            for (String[] f : REQUIRED) {
                boolean given = f[0].startsWith("file") ? r.files.containsKey(f[0]) || c != null && c.photos.containsKey(f[0])
                        : !Req.isEmpty(r.param(f[0]));
                if (!given) {
                    missing.add(f[1] + "不能为空");
                }
            }
            if (!missing.isEmpty()) {
                return Reply.text("ERROR:" + String.join(",", missing));
            }
            boolean added = c == null;
            if (added) {
                c = data.add(u.phone);
                st.putImage("contract/" + c.contractNo + ".png", contract());
            }
            keep(st, c, r);
            return Reply.text(added ? "SUCCESS:" + c.id : "SUCCESS");
        });

        // The qualification form: the opening-permit photo of one of the user's merchants; answers TRUE.
        s.on(AGENT + "supplyqualification/saveQualification", r -> {
            Store.User u = st.userByKey(r.loginKey());
            WebData.Customer c = u == null ? null : owned(data, u, r.param("cid"));
            if (c == null || !r.files.containsKey("file5")) {
                return Reply.text("ERROR:" + (u == null ? AccountEndpoints.EXPIRED : c == null ? "商户不存在" : "开户许可证照片不能为空"));
            }
            keep(st, c, r);
            c.qualified = true;
            return Reply.text("TRUE");
        });

        // Number recognition (confirm "identifyImg@0@customer/recognizeCardNo@cardImg"): the digits in the photo.
        s.on(AGENT + "customer/recognizeCardNo", r -> {
            Req.Part photo = r.files.get("cardImg");
            String number = st.userByKey(r.loginKey()) == null ? AccountEndpoints.EXPIRED
                    : photo == null ? "请上传图片" : digits(photo.bytes);
            return number.isEmpty() ? new Reply(400, "text/plain;charset=UTF-8", "未能识别图片中的号码".getBytes(StandardCharsets.UTF_8))
                    : Reply.text(number);
        });

        // Receipts (LocalDevice.downloadTicket): download?file=<order no>.zip or .rar, the order's slips in one archive.
        s.on(AGENT + "ticket/download", r -> {
            String file = String.valueOf(r.param("file"));
            int dot = file.lastIndexOf('.');
            Map<String, byte[]> slips = dot < 0 ? null : data.receipts.get(file.substring(0, dot));
            String type = file.substring(dot + 1);
            if (slips == null || !type.equals("zip") && !type.equals("rar")) {
                return HomeEndpoints.notFound();
            }
            return Reply.bytes(type.equals("zip") ? zip(slips) : rar(slips), "application/" + type);
        });

        // A merchant's QR image (alert "java:qrcode:qrcode/customerQr?cid=<id>"): the link to its page.
        s.on(AGENT + "qrcode/customerQr", r -> {
            WebData.Customer c = data.customers.get(String.valueOf(r.param("cid")));
            return c == null ? HomeEndpoints.notFound()
                    : Reply.bytes(MeEndpoints.qrPng(s.base() + AGENT + "customer/tomodify?cid=" + c.id), "image/png");
        });

        // Contract signing (EP, EPTP): the signature, and the confirming photo, of a contract of one of the user's merchants
        // (a lost session answers 401).
        s.on(AGENT + "uploadcontractimg", r -> {
            Store.User u = st.userByKey(r.loginKey());
            WebData.Customer c = u == null ? null : owned(data, u, r.param("customerNo"));
            String error = u == null ? AccountEndpoints.EXPIRED : c == null || !c.contractNo.equals(r.param("contractNo"))
                    ? "合同不存在" : !r.files.containsKey("fileQm") ? "请上传签名" : null;
            if (error != null) {
                Reply refused = Reply.json(Reply.fields("returnCode", "FAIL", "showMsg", error));
                return u == null ? new Reply(401, refused.contentType, refused.body) : refused;
            }
            c.signature = "contract/" + c.contractNo + "_sign.jpg";
            st.putImage(c.signature, r.files.get("fileQm").bytes);
            if (r.files.containsKey("fileConfirm")) {
                st.putImage("contract/" + c.contractNo + "_confirm.jpg", r.files.get("fileConfirm").bytes);
            }
            return Reply.json(Reply.fields("returnCode", "SUCCESS", "showMsg", "签约成功"));
        });

        // The pages: a merchant's form, the lists that lead to it, the receipts.
        s.on(AGENT + "customer/addCustomer", r -> HomeEndpoints.html(form(null)));
        s.on(AGENT + "customer/tomodify", r -> {
            Store.User u = st.userByKey(r.loginKey());
            WebData.Customer c = u == null ? null : owned(data, u, r.param("cid"));
            return HomeEndpoints.html(c == null ? HomeEndpoints.page("商户") + AccountEndpoints.EXPIRED : form(c));
        });
        list(s, data, "customer/customerList", "商户列表", c -> true);
        list(s, data, "sign/toSignCustomerList", "协议签订", c -> c.signature == null);
        list(s, data, "supplyqualification/supplyQualificationList", "资质补充", c -> !c.qualified);
        s.on(AGENT + "trans/crcmList", r -> {
            StringBuilder page = new StringBuilder(HomeEndpoints.page("交易查询"));
            for (String order : data.receipts.keySet()) {
                for (String type : new String[] {"zip", "rar"}) {
                    page.append("<p><button onclick=\"LocalDevice.downloadTicket('").append(s.base()).append(AGENT)
                            .append("ticket/download?file=").append(order).append('.').append(type).append("')\">")
                            .append(order).append(" 小票(").append(type).append(")</button></p>");
                }
            }
            return HomeEndpoints.html(page.toString());
        });
    }

    static WebData.Customer owned(WebData data, Store.User u, String id) {
        WebData.Customer c = id == null ? null : data.customers.get(id);
        return c != null && c.owner.equals(u.phone) ? c : null;
    }

    /** Keeps the form's merchant fields, and its photos where getImg serves them. */
    static void keep(Store st, WebData.Customer c, Req r) {
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!NOT_FIELDS.contains(p.getKey())) {
                c.fields.put(p.getKey(), p.getValue());
            }
        }
        for (Map.Entry<String, Req.Part> f : r.files.entrySet()) {
            String path = "customer/" + c.id + "/" + f.getKey() + ".jpg";
            st.putImage(path, f.getValue().bytes);
            c.photos.put(f.getKey(), path);
        }
    }

    static void list(BackendServer s, WebData data, String path, String title, Predicate<WebData.Customer> shown) {
        s.on(AGENT + path, r -> {
            Store.User u = s.store.userByKey(r.loginKey());
            StringBuilder page = new StringBuilder(HomeEndpoints.page(title));
            for (WebData.Customer c : data.customers.values()) {
                if (u != null && c.owner.equals(u.phone) && shown.test(c)) {
                    page.append("<p><a href=\"").append(s.base()).append(AGENT).append("customer/tomodify?cid=").append(c.id)
                            .append("\">").append(c.fields.get("customerName")).append("</a></p>");
                }
            }
            return HomeEndpoints.html(u == null ? page + AccountEndpoints.EXPIRED : page.toString());
        });
    }

    /**
     * The merchant form: fields, photos taken through open_camera@, submit through LocalDevice.upload; for a merchant
     * also its contract, QR image and qualification.
     */
    static String form(WebData.Customer c) {
        StringBuilder p = new StringBuilder(HomeEndpoints.page(c == null ? "新增商户" : "商户信息")).append("<form id=\"f\">");
        if (c != null) {
            p.append("<input type=\"hidden\" name=\"cid\" value=\"").append(c.id).append("\">");
        }
        for (String[] f : REQUIRED) {
            String value = c == null ? "" : f[0].startsWith("file") ? "点击预览" : c.fields.getOrDefault(f[0], "");
            p.append("<p>").append(f[1]).append("<input name=\"").append(f[0]).append("\" value=\"").append(value).append("\"");
            p.append(f[0].startsWith("file") ? " readonly onclick=\"confirm('open_camera@" + f[0] + "')\">" : ">").append("</p>");
        }
        p.append("</form><button onclick=\"send('customer/saveCustomer')\">提交</button>");
        if (c != null) {
            p.append("<button onclick=\"confirm('").append(c.signature == null ? "sign_contract@contract/" + c.contractNo + ".png@" + c.id
                    + "@" + c.contractNo : "show_sign_pic@" + c.signature).append("')\">合同</button>");
            p.append("<button onclick=\"alert('java:qrcode:qrcode/customerQr?cid=").append(c.id).append("')\">保存二维码</button>");
            if (!c.qualified) {
                p.append("<p>开户许可证<input name=\"file5\" readonly onclick=\"confirm('open_camera@file5')\"><button onclick=\""
                        + "LocalDevice.upload('supplyqualification%2FsaveQualification','1',encodeURIComponent('cid=").append(c.id)
                        .append("&file5='+document.getElementsByName('file5')[0].value))\">资质补充</button></p>");
            }
        }
        return p.append("<script>function picCallBack(path,field){document.getElementsByName(field)[0].value=path;}"
                + "function previousError(){}function commitResponse(s){}"
                + "function send(url){var q=[];for(var e of document.getElementById('f').elements)q.push(e.name+'='+e.value);"
                + "LocalDevice.upload(encodeURIComponent(url),'1',encodeURIComponent(q.join('&')));}</script>").toString();
    }

    /** A page of a contract: ruled lines and a box to sign in. */
    static byte[] contract() throws IOException {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.DARK_GRAY);
        for (int y = 30; y < 300; y += 20) {
            g.drawLine(20, y, 280, y);
        }
        g.drawRect(160, 320, 120, 50);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** The digits tesseract reads in the image ("" when none). */
    static String digits(byte[] image) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) {
            return "";
        }
        Tesseract t = new Tesseract();
        t.setDatapath("/usr/share/tesseract-ocr/5/tessdata");
        t.setVariable("tessedit_char_whitelist", "0123456789");
        return t.doOCR(img).replaceAll("\\D", "");
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A RAR 4 archive with the files stored uncompressed (ASCII names). */
    static byte[] rar(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'R', 'a', 'r', '!', 0x1a, 0x07, 0x00}, 0, 7);
        block(out, 0x73, 0, new byte[6]);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            byte[] name = f.getKey().getBytes(StandardCharsets.US_ASCII);
            byte[] bytes = f.getValue();
            CRC32 crc = new CRC32();
            crc.update(bytes);
            // packed and unpacked size, host OS, CRC, DOS time (2024-01-01), version 2.0, method "store", name size, attributes
            ByteBuffer h = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length)
                    .putInt(bytes.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x58210000).put((byte) 20)
                    .put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            block(out, 0x74, 0x8000, h.array());
            out.write(bytes, 0, bytes.length);
        }
        block(out, 0x7b, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    /** A block: the low half of the CRC of what follows it, type, flags, size, the rest. */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
        ByteBuffer h = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
        CRC32 crc = new CRC32();
        crc.update(h.array());
        out.write((int) crc.getValue());
        out.write((int) crc.getValue() >> 8);
        out.write(h.array(), 0, h.capacity());
    }
}
