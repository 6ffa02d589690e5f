// Stand-in for the app's backend server: a reply (status, content type, body bytes).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public static Reply text(String s) {
        return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] b, String type) {
        return new Reply(200, type, b);
    }

    /** Non-ASCII characters go out as \\uXXXX, so any reader charset gets the same text. */
    public static Reply json(Object o) {
        StringBuilder sb = new StringBuilder();
        for (char c : GSON.toJson(o).toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return new Reply(200, "application/json;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The agentmobile envelope; content is always an object or array ({} when null), as the parsers read it. */
    public static Reply agent(String responseCode, String showMsg, Object content) {
        return json(fields("responseCode", responseCode, "showMsg", showMsg,
                "content", content == null ? new LinkedHashMap<String, Object>() : content));
    }

    /** The alliance-front envelope ("0000" success). */
    public static Reply front(String code, String msg, Object data) {
        return json(fields("code", code, "msg", msg, "data", data));
    }

    /** An ordered JSON object from key, value, key, value... */
    public static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
