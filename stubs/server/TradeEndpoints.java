/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older web, trade and hybrid pages.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

final class TradeEndpoints {

    static void register(ReplacementServer server) {
        // ---- older web and trade pages
        // order ids seen on a trade page: sign = md5(uid + order_id + session_key)
        server.on("/v3/record/trade", r -> recordSigned(server, r, "order_id"));
        // the marketplace account's buyer id: sign = md5(uid + buyer_id + session_key)
        server.on("/v3/member/buyer", r -> recordSigned(server, r, "buyer_id"));
        // share text for an item seen on a trade page: the user's share page of that item
        server.on("/v3/taobao/convert", r -> {
            if (!server.users.containsKey(r.get("uid"))) {
                return ReplacementServer.v3(40001, "用户不存在", null);
            }
            if (r.get("item_id").isEmpty() || !r.get("current_url").matches("https?://.+")) {
                return ReplacementServer.v3(40004, "没有找到可分享的商品", null);
            }
            server.record(r.path, new HashMap<>(r.params));
            JsonObject data = new JsonObject();
            data.addProperty("text", "http://m.shop.example/taobao/share.html?uid=" + r.get("uid") + "&itemId=" + r.get("item_id"));
            return ReplacementServer.v3(200, "ok", data);
        });
        // an image from a web page: sign = md5(uid + session_key); answers the stored file's address
        server.on("/v1/file/file", r -> {
            byte[] image = r.files.get("img");
            if (server.checkSign(r.get("uid"), r.get("uid"), r.get("sign")) == null) {
                return ReplacementServer.error("签名错误");
            }
            if (image == null || image.length == 0) {
                return ReplacementServer.error("没有图片");
            }
            String path = "/v1/file/" + ReplacementServer.md5(new String(image, StandardCharsets.ISO_8859_1)) + ".jpg";
            server.record(r.path, new HashMap<>(r.params));
            return ReplacementServer.ok(new JsonPrimitive(server.serve(path, image)));
        });
        // ---- hybrid pages
    }

    private static JsonObject recordSigned(ReplacementServer server, ReplacementServer.Request r, String field) {
        if (server.checkSign(r.get("uid"), r.get("uid") + r.get(field), r.get("sign")) == null) {
            return ReplacementServer.v3(40003, "签名错误", null);
        }
        server.record(r.path, new HashMap<>(r.params));
        return ReplacementServer.v3(200, "ok", null);
    }
}
