/*
 * Stand-in for the app's API server and static page server, which can't be had here: a small
 * HTTP server on the loopback interface, on a free port. It keeps users, sessions and the
 * records the app writes, checks each request's sign as the app computes it, serves the page
 * bundles under stubs/server/pages (with ETag / If-None-Match), and takes its users from
 * stubs/server/data.json. The endpoints of the older screens are in AccountEndpoints,
 * ListEndpoints and TradeEndpoints. Point the app at it with the setting (system property)
 * "fanli.server" = url().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {

    /** A handler answers a request's parameters with a JSON body. */
    public interface Endpoint {
        JsonObject handle(Request request) throws IOException;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final HttpExchange exchange;

        Request(String method, String path, Map<String, String> params, Map<String, byte[]> files, HttpExchange exchange) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
            this.exchange = exchange;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A user of the service: its fields are the member info the app reads. */
    public static class User {
        public String uid;
        public String password;
        public boolean frozen;
        public final JsonObject info = new JsonObject();
        public final List<String> sessions = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** What the app wrote, per path, in arrival order. */
    public final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    public final JsonObject data;

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final File pagesDir;
    private final HttpServer http;

    public ReplacementServer(File dir) throws IOException {
        pagesDir = new File(dir, "pages");
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            User user = new User();
            user.uid = seed.get("uid").getAsString();
            user.password = seed.get("password").getAsString();
            user.frozen = seed.has("frozen") && seed.get("frozen").getAsBoolean();
            for (Map.Entry<String, JsonElement> field : seed.getAsJsonObject("info").entrySet()) {
                user.info.add(field.getKey(), field.getValue());
            }
            users.put(user.uid, user);
        }
        registerEndpoints();
        AccountEndpoints.register(this);
        ListEndpoints.register(this);
        TradeEndpoints.register(this);
        ImageEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free loopback port with the shipped data (run from the project root). */
    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer(new File("stubs/server"));
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint registered for the path, or null. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    // ---- the app's own rules ----

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    public User findByName(String username) {
        for (User user : users.values()) {
            if (user.info.has("username") && username.equals(user.info.get("username").getAsString())
                    || user.info.has("mobile") && username.equals(user.info.get("mobile").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session for the user and returns its key. */
    public String newSession(User user) {
        String key = randomHex(16);
        user.sessions.add(key);
        return key;
    }

    /** The user whose session signs text + session key into sign, or null. */
    public User checkSign(String uid, String signedText, String sign) {
        User user = users.get(uid);
        if (user == null) {
            return null;
        }
        for (String session : user.sessions) {
            if (md5(signedText + session).equals(sign)) {
                return user;
            }
        }
        return null;
    }

    /** Serves the picture at the path on this server; answers its url. */
    public String serve(String path, byte[] picture) {
        on(path, file -> {
            send(file.exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture, null);
            return null;
        });
        return url() + path;
    }

    public void record(String path, Map<String, String> params) {
        records.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
    }

    /** The V1 envelope the older pages read: status "success", msg, data. */
    public static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("msg", "ok");
        body.add("data", data);
        return body;
    }

    /** The V1 envelope of a refusal: status "error" and why. */
    public static JsonObject error(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("msg", msg);
        return body;
    }

    /** The V3 / V7 envelope: code, msg, data. */
    public static JsonObject v3(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        return body;
    }

    private void registerEndpoints() {
        // password or SMS-code login: sign = md5(username + type + "LOGIN")
        on("/v3/auth/login", r -> {
            String username = r.get("username");
            if (!md5(username + r.get("type") + "LOGIN").equals(r.get("sign"))) {
                return v3(40003, "签名错误", null);
            }
            User user = findByName(username);
            if (user == null) {
                return v3(40001, "用户不存在", null);
            }
            if (user.frozen) {
                return v3(40301, "账号已冻结，请联系客服", null);
            }
            if ("verify_code".equals(r.get("type")) ? !AccountEndpoints.takeCode(this, username, r.get("verify_code"))
                    : !"password".equals(r.get("type")) || !user.password.equals(r.get("password"))) {
                return v3(40002, "verify_code".equals(r.get("type")) ? "验证码错误" : "密码错误", null);
            }
            JsonObject access = new JsonObject();
            access.addProperty("uid", user.uid);
            access.addProperty("session_key", newSession(user));
            return v3(200, "ok", access);
        });
        // JWT for web pages: sign = md5(uid + "login" + timestamp + session_key)
        on("/v7/api/app/auth/token", r -> {
            String uid = r.get("uid");
            if (checkSign(uid, uid + "login" + r.get("timestamp"), r.get("sign")) == null) {
                return v3(40101, "签名错误", null);
            }
            String token = randomHex(24);
            tokens.put(token, uid);
            JsonObject result = new JsonObject();
            result.addProperty("token", token);
            result.addProperty("valid_seconds", 7 * 24 * 3600);
            return v3(200, "ok", result);
        });
        // app settings; include=sls_token hands out short-lived log credentials
        on("/v7/api/app/config", r -> {
            JsonObject result = new JsonObject();
            if (r.get("include").contains("sls_token")) {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", "STS." + randomHex(8));
                credentials.addProperty("AccessKeySecret", randomHex(16));
                credentials.addProperty("SecurityToken", randomHex(32));
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                credentials.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000)));
                JsonObject token = new JsonObject();
                JsonObject tokenData = new JsonObject();
                tokenData.add("Credentials", credentials);
                token.add("data", tokenData);
                result.add("sls_token", token);
            }
            return v3(200, "ok", result);
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0 && (type == null || !type.contains("json"))) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : exchange.getRequestMethod();
            JsonObject result = endpoint.handle(new Request(method, path, params, files, exchange));
            if (result == null) {
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(pagesDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = "\"" + md5(new String(content, StandardCharsets.ISO_8859_1)) + "\"";
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null && etag.equals(ifNoneMatch.replaceFirst("^W/", ""))) {
            send(exchange, 304, null, null, etag);
            return;
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
        }
        send(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/javascript; charset=utf-8", head ? null : content, etag);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String etag) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=\"")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Pages through a list in data.json: page counts from 1. */
    public JsonArray page(String list, int page, int number) {
        JsonArray all = data.getAsJsonObject("lists").getAsJsonArray(list);
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * number); all != null && i < Math.min(all.size(), page * number); i++) {
            result.add(all.get(i));
        }
        return result;
    }
}
