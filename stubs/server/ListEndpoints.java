/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older list pages, paging over stubs/server/lists.json.
 * Member lists check the sign md5(uid + page + number + session key) (marketplace orders also sign the status), favourites
 * are kept per user, and the search answers 41008 (degraded) or 41009 (no result) with a fallback url.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ListEndpoints {

    static void register(ReplacementServer server) {
        JsonObject lists;
        try {
            lists = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/lists.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JsonElement> list : lists.entrySet()) {
            server.data.getAsJsonObject("lists").add(list.getKey(), list.getValue());
        }
        JsonObject all = server.data.getAsJsonObject("lists");

        // the signed-in user's lists: uid, page, number, sign = md5(uid + page + number + session key)
        server.on("/v1/bill", r -> memberPage(server, r, "bill"));
        server.on("/v1/order/mall", r -> memberPage(server, r, "mall_order"));
        ReplacementServer.Endpoint draw = server.endpoint("/v1/application");
        server.on("/v1/application", r -> draw != null && !"GET".equals(r.method) ? draw.handle(r) : memberPage(server, r, "application"));
        // marketplace orders of one tab: sign = md5(uid + status + page + number + session key); status 0 = all
        server.on("/v3/taobao/orders", r -> {
            String uid = r.get("uid");
            if (server.checkSign(uid, uid + r.get("status") + r.get("page") + r.get("number"), r.get("sign")) == null) {
                return ReplacementServer.v3(40003, "签名错误", null);
            }
            int status = toInt(r.get("status"));
            JsonArray orders = new JsonArray();
            for (JsonElement order : all.getAsJsonArray("taobao_order")) {
                if (status == 0 || order.getAsJsonObject().get("order_status").getAsInt() == status) {
                    orders.add(order);
                }
            }
            JsonObject data = new JsonObject();
            data.add("orders", page(orders, toInt(r.get("page")), toInt(r.get("number"))));
            return ReplacementServer.v3(200, "ok", data);
        });
        if (server.endpoint("/v1/member/info") == null) {
            // member info: uid, fields, sign = md5(uid + fields + session key)
            server.on("/v1/member/info", r -> {
                String uid = r.get("uid");
                ReplacementServer.User user = server.checkSign(uid, uid + r.get("fields"), r.get("sign"));
                if (user == null) {
                    return ReplacementServer.error("签名错误");
                }
                JsonObject info = user.info.deepCopy();
                info.addProperty("id", toInt(uid));
                return ReplacementServer.ok(info);
            });
        }

        // home: banner, recommend tiles, config, super-rebate items
        server.on("/v1/banner", r -> ReplacementServer.ok(page(all.getAsJsonArray("banner"), 1, toInt(r.get("number")))));
        server.on("/v1/recommend", r -> ReplacementServer.ok(all.getAsJsonArray("recommend")));
        server.on("/v1/system/config", r -> ReplacementServer.ok(all.getAsJsonObject("config")));
        server.on("/v3/rebate/super", r -> {
            JsonObject data = new JsonObject();
            data.add("auctions", page(all.getAsJsonArray("rebate_super"), toInt(r.get("page")), toInt(r.get("number"))));
            return ReplacementServer.v3(200, "ok", data);
        });
        server.on("/v1/tejia", r -> ReplacementServer.ok(page(inCategory(all.getAsJsonArray("tejia"), r.get("cid")), toInt(r.get("page")), toInt(r.get("number")))));

        // malls of a category, and mall or marketplace search
        server.on("/v1/rebate/malls", r -> ReplacementServer.ok(page(inCategory(all.getAsJsonArray("malls"), r.get("cid")), toInt(r.get("page")), toInt(r.get("number")))));
        server.on("/v1/rebate/search", r -> {
            String q = r.get("q");
            if (!"taobao".equals(r.get("type"))) {
                return ReplacementServer.ok(matching(all.getAsJsonArray("malls"), "name", q));
            }
            JsonArray found = matching(all.getAsJsonArray("search"), "title", q);
            boolean degraded = all.getAsJsonArray("search_degraded_words").contains(JsonParser.parseString("\"" + q.replace("\"", "") + "\""));
            if (degraded || found.size() == 0) {
                JsonObject body = ReplacementServer.error(degraded ? "搜索服务维护中" : "没有找到相关商品");
                body.addProperty("code", degraded ? 41008 : 41009);
                JsonObject extra = new JsonObject();
                extra.add("alert_url", all.get("search_alert_url"));
                extra.add("url", all.get("search_alert_url"));
                body.add("extra", extra);
                body.add("data", new JsonArray());
                return body;
            }
            JsonObject params = JsonParser.parseString(r.get("params")).getAsJsonObject();
            JsonObject body = ReplacementServer.ok(page(found, params.get("page").getAsInt(), params.get("number").getAsInt()));
            body.addProperty("code", 200);
            return body;
        });

        // favourite malls per user: GET lists them (sign = md5(uid + session key)); POST adds and
        // POST with X-HTTP-Method-Override: DELETE removes id (sign = md5(id + uid + session key))
        Map<String, Set<Integer>> favourites = new ConcurrentHashMap<>();
        server.on("/v1/rebate/favorite", r -> {
            String uid = r.get("uid");
            if ("GET".equals(r.method)) {
                if (server.checkSign(uid, uid, r.get("sign")) == null) {
                    return ReplacementServer.error("签名错误");
                }
                JsonArray malls = new JsonArray();
                for (JsonElement mall : all.getAsJsonArray("malls")) {
                    if (favourites.getOrDefault(uid, Set.of()).contains(mall.getAsJsonObject().get("id").getAsInt())) {
                        malls.add(mall);
                    }
                }
                return ReplacementServer.ok(malls);
            }
            if (server.checkSign(uid, r.get("id") + uid, r.get("sign")) == null) {
                return ReplacementServer.error("签名错误");
            }
            server.record(r.path, r.params);
            Set<Integer> mine = favourites.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
            if ("DELETE".equals(r.method)) {
                mine.remove(toInt(r.get("id")));
            } else {
                mine.add(toInt(r.get("id")));
            }
            return ReplacementServer.ok(null);
        });
    }

    private static JsonObject memberPage(ReplacementServer server, ReplacementServer.Request r, String list) {
        String uid = r.get("uid");
        if (server.checkSign(uid, uid + r.get("page") + r.get("number"), r.get("sign")) == null) {
            return ReplacementServer.error("签名错误");
        }
        return ReplacementServer.ok(server.page(list, toInt(r.get("page")), toInt(r.get("number"))));
    }

    private static JsonArray page(JsonArray items, int page, int number) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * number); i < Math.min(items.size(), page * number); i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static JsonArray inCategory(JsonArray items, String cid) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                result.add(item);
            }
        }
        return result;
    }

    private static JsonArray matching(JsonArray items, String field, String q) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (!q.isEmpty() && item.getAsJsonObject().get(field).getAsString().contains(q)) {
                result.add(item);
            }
        }
        return result;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
