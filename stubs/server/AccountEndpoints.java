/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older account screens: sign-in, registration, SMS codes, member info, payouts.
 * An issued SMS code is kept as a record of "/v1/sms/verify_code" (mobile, code), where a test
 * reads it as the phone would receive it; a code is good for one use. The older screens read the
 * V1 envelope with status "success" / "error".
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class AccountEndpoints {

    /** The SMS request's sign is md5(mobile + salt): registration and reset password use the first salt, change mobile the second. */
    private static final String[] SMS_SALTS = {"YOUR_SIGN_SALT", "SIGN_SALT_PLACEHOLDER"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ReplacementServer server) {
        server.on("/v1/sms/verify_code", r -> {
            String mobile = r.get("mobile");
            for (String salt : SMS_SALTS) {
                if (!mobile.isEmpty() && ReplacementServer.md5(mobile + salt).equals(r.get("sign"))) {
                    Map<String, String> sms = new HashMap<>();
                    sms.put("mobile", mobile);
                    sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
                    server.record("/v1/sms/verify_code", sms);
                    return ReplacementServer.ok(null);
                }
            }
            return ReplacementServer.error("签名错误");
        });
        // registration: mobile, verify_code, password (no sign)
        server.on("/v1/member", r -> {
            String mobile = r.get("mobile");
            if (!takeCode(server, mobile, r.get("verify_code"))) {
                return ReplacementServer.error("验证码错误");
            }
            if (server.findByName(mobile) != null) {
                return ReplacementServer.error("该手机号已存在");
            }
            ReplacementServer.User user = newUser(server);
            user.password = r.get("password");
            user.info.addProperty("mobile", mobile);
            return ReplacementServer.ok(access(server, user));
        });
        server.on("/v1/auth/qq", r -> r.get("access_token").isEmpty() ? ReplacementServer.error("授权失败") : signIn(server, "openid", r.get("openid")));
        server.on("/v1/auth/renren", r -> signIn(server, "rr_id", r.get("code")));
        // member info: uid, fields, sign = md5(uid + fields + session_key)
        server.on("/v1/member/info", r -> {
            ReplacementServer.User user = server.checkSign(r.get("uid"), r.get("uid") + r.get("fields"), r.get("sign"));
            if (user == null) {
                return ReplacementServer.error("签名错误");
            }
            JsonObject info = new JsonObject();
            for (String field : r.get("fields").split(",")) {
                if ("id".equals(field)) {
                    info.addProperty("id", Integer.parseInt(user.uid));
                } else if ("avatar".equals(field) && !user.info.has(field)) {
                    info.addProperty("avatar", server.serve("/files/avatar/default.png", defaultAvatar()));
                } else if (user.info.has(field)) {
                    info.add(field, user.info.get(field));
                }
            }
            return ReplacementServer.ok(info);
        });
        // PUT member info: sign = md5(uid + mobile + verify_code + member_info + session_key);
        // a new mobile needs its SMS code
        server.on("/v3/member/info", r -> {
            String mobile = r.get("mobile");
            ReplacementServer.User user = server.checkSign(r.get("uid"), r.get("uid") + mobile + r.get("verify_code") + r.get("member_info"), r.get("sign"));
            if (user == null) {
                return ReplacementServer.v3(40101, "签名错误", null);
            }
            JsonObject changes = JsonParser.parseString(r.get("member_info")).getAsJsonObject();
            if (changes.has("mobile")) {
                ReplacementServer.User owner = server.findByName(mobile);
                if (!mobile.equals(changes.get("mobile").getAsString()) || !takeCode(server, mobile, r.get("verify_code"))) {
                    return ReplacementServer.v3(40002, "验证码错误", null);
                }
                if (owner != null && owner != user) {
                    return ReplacementServer.v3(40901, "该手机号已存在", null);
                }
            }
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                if ("password".equals(change.getKey())) {
                    user.password = change.getValue().getAsString();
                } else {
                    user.info.add(change.getKey(), change.getValue());
                }
            }
            return ReplacementServer.v3(200, "ok", null);
        });
        // avatar: multipart img, uid, sign = md5(uid + session_key); answers the picture's url
        server.on("/v1/file/avatar", r -> {
            ReplacementServer.User user = server.checkSign(r.get("uid"), r.get("uid"), r.get("sign"));
            byte[] picture = r.files.get("img");
            if (user == null || picture == null || picture.length == 0) {
                return ReplacementServer.error(user == null ? "签名错误" : "请选择图片");
            }
            String url = server.serve("/files/avatar/" + user.uid + "-" + ReplacementServer.randomHex(4) + ".jpg", picture);
            user.info.addProperty("avatar", url);
            return ReplacementServer.ok(new JsonPrimitive(url));
        });
        // payout request: uid, type (xianjin = cash, jifenbao = points), money, sign = md5(uid + type + money + session_key)
        server.on("/v1/application", r -> {
            ReplacementServer.User user = server.checkSign(r.get("uid"), r.get("uid") + r.get("type") + r.get("money"), r.get("sign"));
            if (user == null) {
                return ReplacementServer.error("签名错误");
            }
            String field = "xianjin".equals(r.get("type")) ? "money" : "jifenbao".equals(r.get("type")) ? "jifenbao" : null;
            int amount = r.get("money").matches("\\d{1,9}") ? Integer.parseInt(r.get("money")) : 0;
            double balance = field != null && user.info.has(field) ? user.info.get(field).getAsDouble() : 0;
            if (amount <= 0 || amount > balance) {
                return ReplacementServer.error("可提取余额不足");
            }
            user.info.addProperty(field, String.format("%.2f", balance - amount));
            server.record("/v1/application", r.params);
            return ReplacementServer.ok(null);
        });
    }

    /** The picture of a member who has set none: a plain grey square. */
    private static byte[] defaultAvatar() throws IOException {
        BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = square.getGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        return png.toByteArray();
    }

    /** Uses up the latest code sent to the mobile, if it is the one given. */
    static boolean takeCode(ReplacementServer server, String mobile, String code) {
        List<Map<String, String>> sent = server.records.get("/v1/sms/verify_code");
        for (int i = sent == null ? -1 : sent.size() - 1; i >= 0; i--) {
            Map<String, String> sms = sent.get(i);
            if (mobile.equals(sms.get("mobile"))) {
                return !code.isEmpty() && code.equals(sms.get("code")) && sms.put("used", "1") == null;
            }
        }
        return false;
    }

    /** Signs in the user with this outside account id, making one on its first sign-in. */
    private static JsonObject signIn(ReplacementServer server, String idField, String id) {
        if (id.isEmpty()) {
            return ReplacementServer.error("授权失败");
        }
        for (ReplacementServer.User user : server.users.values()) {
            if (user.info.has(idField) && id.equals(user.info.get(idField).getAsString())) {
                return user.frozen ? ReplacementServer.error("账号已冻结，请联系客服") : ReplacementServer.ok(access(server, user));
            }
        }
        ReplacementServer.User user = newUser(server);
        user.info.addProperty(idField, id);
        return ReplacementServer.ok(access(server, user));
    }

    private static ReplacementServer.User newUser(ReplacementServer server) {
        ReplacementServer.User user = new ReplacementServer.User();
        synchronized (server.users) {
            int uid = 10000;
            for (String existing : server.users.keySet()) {
                uid = Math.max(uid, Integer.parseInt(existing));
            }
            user.uid = String.valueOf(uid + 1);
            user.password = "";
            user.info.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
            server.users.put(user.uid, user);
        }
        return user;
    }

    private static JsonObject access(ReplacementServer server, ReplacementServer.User user) {
        JsonObject access = new JsonObject();
        access.addProperty("uid", user.uid);
        access.addProperty("session_key", server.newSession(user));
        return access;
    }
}
