/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older web, trade and hybrid pages.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static server.ReplacementServer.md5;

final class TradeEndpoints {

    static void register(ReplacementServer server) {
        // ---- hybrid pages ----
        // image upload (multipart: img file, uid, sign = md5(uid + session_key)); data = the image's url
        server.on("/v1/file/file", r -> {
            if (server.checkSign(r.get("uid"), r.get("uid"), r.get("sign")) == null) {
                return v1("error", "签名错误", null);
            }
            byte[] img = r.files.get("img");
            if (img == null || img.length == 0) {
                return v1("error", "没有图片", null);
            }
            String name = md5(new String(img, java.nio.charset.StandardCharsets.ISO_8859_1)) + ".jpg";
            Map<String, String> written = new HashMap<>();
            written.put("uid", r.get("uid"));
            written.put("name", name);
            written.put("size", String.valueOf(img.length));
            server.record(r.path, written);
            return v1("success", "ok", new com.google.gson.JsonPrimitive(server.url() + "/upload/" + name));
        });
    }

    /** The V1 envelope as the older pages read it: status "success" or "error". */
    private static JsonObject v1(String status, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("msg", msg);
        body.add("data", data);
        return body;
    }
}
