// Stand-in for the app's backend server: one received request, with its form and multipart fields.
package backend;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    /** A multipart file part. */
    public static class Part {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Headers headers;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    public final byte[] body;

    public Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        parseForm(rawQuery);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type);
        }
    }

    /** Header by name, any case; null when absent. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The loginKey param, else the loginKey header, else the LOGINKEY cookie; null when none is set. */
    public String loginKey() {
        String key = param("loginKey");
        if (isEmpty(key)) {
            key = header("loginKey");
        }
        if (isEmpty(key) && header("Cookie") != null) {
            for (String c : header("Cookie").split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("LOGINKEY")) {
                    key = kv[1];
                }
            }
        }
        return isEmpty(key) ? null : key;
    }

    /** The page number a list request asks for; 0 when it is missing or not a number. */
    public int pageNo() {
        try {
            return Integer.parseInt(param("pageNo"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void parseForm(String form) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private void parseMultipart(String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                // the part's content ends with the CRLF before the next delimiter
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                addPart(head, content);
            }
            at = next;
        }
    }

    private void addPart(String head, byte[] content) {
        String name = null;
        String filename = null;
        String contentType = null;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (filename != null) {
            files.put(name, new Part(filename, contentType, content));
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                return p.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
