/*
 * Stand-in for the image upload service the Weex image module uses (not available here): the
 * GraphQL guest query getOssTicket hands a page signed in with a JWT a signed upload ticket, and
 * the object store's form upload (a POST to the ticket's host) takes one file under the ticket's
 * dir when key, policy, signature and access id match a ticket it issued. It answers 204 as the
 * store does and keeps each upload (key, size, md5, uid) in the server's records under "/oss/".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ImageEndpoints {
    private static final Pattern OSS_TICKET = Pattern.compile("getOssTicket\\(from:\\s*\"([^\"]*)\",\\s*type:\\s*\"([^\"]*)\"\\)");

    static void register(ReplacementServer server) {
        Map<String, JsonObject> tickets = new ConcurrentHashMap<>();
        Map<String, String> owners = new ConcurrentHashMap<>();
        server.on("/v7/graphql/guest", r -> {
            String auth = String.valueOf(r.exchange.getRequestHeaders().getFirst("Authorization"));
            String uid = server.tokens.get(auth.replaceFirst("^Bearer ", ""));
            Matcher query = OSS_TICKET.matcher(r.get("query"));
            JsonObject body = new JsonObject();
            if (uid == null || !query.find()) {
                JsonObject error = new JsonObject();
                error.addProperty("message", uid == null ? "unauthorized" : "unknown query");
                JsonArray errors = new JsonArray();
                errors.add(error);
                body.add("errors", errors);
                return body;
            }
            String dir = query.group(2) + "/" + uid;
            // The expiration is written as epoch milliseconds and no upload ever checks it, while
            // the object store reads an ISO 8601 time and rejects a form whose policy has expired.
            String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + (System.currentTimeMillis() + 3600_000L)
                    + "\",\"conditions\":[[\"starts-with\",\"$key\",\"" + dir + "/\"]]}").getBytes(StandardCharsets.UTF_8));
            String secret = ReplacementServer.randomHex(16);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("accessid", "OSS" + ReplacementServer.randomHex(8));
            ticket.addProperty("host", server.url() + "/oss/");
            ticket.addProperty("dir", dir);
            ticket.addProperty("policy", policy);
            ticket.addProperty("signature", sign(secret, policy));
            tickets.put(ticket.get("accessid").getAsString(), ticket);
            owners.put(ticket.get("accessid").getAsString(), uid);
            JsonObject data = new JsonObject();
            data.addProperty("getOssTicket", ticket.toString());
            body.add("data", data);
            return body;
        });
        server.on("/oss/", r -> {
            JsonObject ticket = tickets.get(r.get("OSSAccessKeyId"));
            byte[] file = r.files.get("file");
            // Only the exact policy and signature of an issued ticket pass here, while the object
            // store recomputes the HMAC-SHA1 of the posted policy with the key's secret and would
            // accept any policy signed that way.
            if (ticket == null || file == null || !ticket.get("policy").getAsString().equals(r.get("policy"))
                    || !ticket.get("signature").getAsString().equals(r.get("signature"))
                    || !r.get("key").startsWith(ticket.get("dir").getAsString() + "/")) {
                answer(r, 403, "<Error><Code>AccessDenied</Code></Error>");
                return null;
            }
            Map<String, String> upload = new HashMap<>();
            upload.put("key", r.get("key"));
            upload.put("size", String.valueOf(file.length));
            upload.put("md5", ReplacementServer.md5(new String(file, StandardCharsets.ISO_8859_1)));
            upload.put("uid", owners.get(r.get("OSSAccessKeyId")));
            // Only the upload's details are recorded and the file's bytes are not stored, while
            // the object store keeps the object under its key.
            server.record("/oss/", upload);
            answer(r, 204, null);
            return null;
        });
    }

    private static String sign(String secret, String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(ReplacementServer.Request r, int status, String xml) throws IOException {
        byte[] body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
        r.exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = r.exchange.getResponseBody()) {
                out.write(body);
            }
        }
        r.exchange.close();
    }
}
