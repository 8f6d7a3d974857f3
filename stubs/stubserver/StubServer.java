package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A replacement of the app's servers for tests and the start, on one loopback port (JDK HttpServer
 * and Gson only). It does the work of the three hosts the app names:
 * <ul>
 * <li>the API (RetrofitClient): JSON under "v1.0/"; it keeps the rows the app sends in memory,
 * keyed by uuid, or by id, which it assigns where a row has neither; it sets createdAt/updatedAt
 * (epoch ms, strictly increasing) and answers queries with where/orderBy/start/length;</li>
 * <li>Qiniu storage: upload tokens in the form the SDK parses (AK:sign:base64(policy)), form
 * uploads posted to "/" and files served by key under "/KEY", which is also the avatar and team
 * logo host;</li>
 * <li>the support host (ServerUrls): the plain data files in support/ beside this class, served
 * under "/NAME" (an uploaded file of the same key takes their place); "${server}" in them stands
 * for baseUrl().</li>
 * </ul>
 * The app is pointed at it by the system property finance.server set to baseUrl().
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String API = "/v1.0/";
    private static final String NUMBER = "-?\\d+(\\.\\d+)?";

    /**
     * The app keeps the URL it first read in its statics, so a later start in the same JVM takes
     * the port of the one before when it is free again.
     */
    private static int lastPort;

    private final HttpServer http;
    private final ExecutorService executor;

    /** entity name -> row key (uuid, else id) -> row */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    /** Qiniu key -> content type and bytes */
    private final Map<String, Object[]> files = new HashMap<>();
    /** session token -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private long clock;
    private long lastId;
    /** When not 0, API calls are answered with this HTTP status and no body, as a failing server does. */
    public volatile int httpError;

    private StubServer(HttpServer http) {
        this.http = http;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static synchronized StubServer start() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = null;
        try {
            if (lastPort != 0) {
                try {
                    http = HttpServer.create(new InetSocketAddress(loopback, lastPort), 0);
                } catch (IOException busy) {
                    http = null;
                }
            }
            if (http == null) {
                http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastPort = http.getAddress().getPort();
        return new StubServer(http);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API) && httpError != 0) {
                send(ex, httpError, "text/plain", new byte[0]);
            } else if (path.startsWith(API)) {
                String text = new String(body, UTF8).trim();
                JsonObject request = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                JsonObject reply;
                synchronized (this) {
                    reply = api(method, path.substring(API.length()), request);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
                }
            } else if (method.equals("POST") && path.equals("/")) {
                upload(ex, body);
            } else if (method.equals("GET")) {
                download(ex, path.substring(1));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 1);
            reply.addProperty("msg", e.toString());
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // API: {"status":0,"msg":"..","data":..}

    private JsonObject api(String method, String route, JsonObject request) {
        JsonElement data = request.get("data");
        String userId = sessions.get(str(request, "token"));
        String[] parts = route.split("/");
        String id = parts[parts.length - 1];
        if (method.equals("POST")) {
            switch (route) {
                case "data/query":
                case "data/sync/down":
                    return ok(query(data, route.equals("data/query")));
                case "team/user":
                    for (JsonObject row : rows(data.getAsJsonObject().get("teamUser"))) {
                        if (!table("team").containsKey(str(row, "teamId"))) {
                            return status(404, "no such team " + str(row, "teamId"));
                        }
                    }
                    return ok(saveAll(data));
                case "data/save":
                case "data/sync/offline":
                case "data/sync/realtime":
                case "team/broadcast":
                case "project/broadcast":
                case "user/device":
                    return ok(saveAll(data));
                case "team":
                case "team/base":
                    if (userId == null) {
                        return status(401, "unknown token, sign in again");
                    }
                    return ok(data != null && data.isJsonObject() ? createTeam(userId, data.getAsJsonObject()) : teamsOf(userId));
                case "user/login":
                    return login(data.getAsJsonObject());
                case "qiniu/token":
                    JsonObject token = status(0, "ok");
                    token.addProperty("token", uploadToken(request.has("bucket") ? str(request, "bucket") : "finance"));
                    return token;
                case "qiniu/down":
                    JsonObject url = status(0, "ok");
                    url.addProperty("url", baseUrl() + str(request, "key"));
                    return url;
                default:
                    return null;
            }
        }
        // PUT team/{id}, team/user/{id}, user/{id}; DELETE team/broadcast/{id}, project/broadcast/{id}
        if (parts.length < 2 || !(method.equals("PUT") || method.equals("DELETE"))) {
            return null;
        }
        String entity = parts[0] + (parts.length > 2 ? capitalize(parts[1]) : "");
        if (!table(entity).containsKey(id)) {
            return status(404, "no such " + entity + " " + id);
        }
        if (method.equals("DELETE")) {
            // deleted rows are kept, marked, and synced down
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("recordStatus", 1);
            data = new JsonObject();
            data.getAsJsonObject().add(entity, row);
        }
        for (JsonObject row : rows(data.getAsJsonObject().get(entity))) {
            row.addProperty("id", id);
        }
        JsonObject saved = saveAll(data);
        return entity.equals("user") ? ok(saved.get("user")) : ok(saved);
    }

    private static JsonObject status(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = status(0, "ok");
        reply.add("data", data);
        return reply;
    }

    /**
     * Sign-in: the account is the one the userSns names (registerMethod and openId); a user is
     * made on its first sign-in from the nick, avatar and intro sent.
     */
    private JsonObject login(JsonObject data) {
        JsonObject sns = rows(data.get("userSns")).get(0);
        JsonObject known = null;
        for (JsonObject row : table("userSns").values()) {
            if (same(row.get("registerMethod"), sns.get("registerMethod")) && same(row.get("openId"), sns.get("openId"))) {
                known = row;
            }
        }
        JsonObject user;
        if (known == null) {
            JsonObject fresh = new JsonObject();
            for (String field : new String[]{"nick", "avatar", "intro"}) {
                if (sns.has(field)) {
                    fresh.add(field, sns.get(field));
                }
            }
            user = save("user", fresh);
            ownTeam(user);
        } else {
            user = table("user").get(str(known, "userId")).deepCopy();
            sns.add("id", known.get("id"));
        }
        String userId = str(user, "id");
        sns.addProperty("userId", userId);
        save("userSns", sns);
        for (JsonObject detail : rows(data.get("userDetailInfo"))) {
            for (JsonObject row : table("userDetailInfo").values()) {
                if (userId.equals(str(row, "userId"))) {
                    detail.add("id", row.get("id"));
                }
            }
            detail.addProperty("userId", userId);
            save("userDetailInfo", detail);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);

        JsonObject teams = teamsOf(userId);
        JsonObject result = new JsonObject();
        result.add("user", user);
        result.add("team", teams.get("team"));
        result.add("teamUser", teams.get("teamUser"));
        JsonObject reply = ok(result);
        reply.addProperty("token", token);
        return reply;
    }

    /**
     * A new account's own team: status 0, named after the user, its creator its one member, and
     * restricted (privacy 1) as the app makes its teams.
     */
    private void ownTeam(JsonObject user) {
        JsonObject team = new JsonObject();
        team.add("name", user.get("nick"));
        team.add("creatorId", user.get("id"));
        team.addProperty("status", 0);
        team.addProperty("privacy", 1);
        JsonObject member = new JsonObject();
        member.add("teamId", save("team", team).get("id"));
        member.add("userId", user.get("id"));
        member.addProperty("role", 0);
        member.addProperty("status", 0);
        save("teamUser", member);
    }

    /** The teams the user is a member of, their members and those users. */
    private JsonObject teamsOf(String userId) {
        Set<String> teamIds = new HashSet<>();
        for (JsonObject row : table("teamUser").values()) {
            if (userId.equals(str(row, "userId"))) {
                teamIds.add(str(row, "teamId"));
            }
        }
        JsonArray teams = new JsonArray();
        for (JsonObject row : table("team").values()) {
            if (teamIds.contains(str(row, "id"))) {
                teams.add(row.deepCopy());
            }
        }
        JsonArray teamUsers = new JsonArray();
        Set<String> userIds = new HashSet<>();
        for (JsonObject row : table("teamUser").values()) {
            if (teamIds.contains(str(row, "teamId"))) {
                teamUsers.add(row.deepCopy());
                userIds.add(str(row, "userId"));
            }
        }
        JsonArray users = new JsonArray();
        for (JsonObject row : table("user").values()) {
            if (userIds.contains(str(row, "id"))) {
                users.add(row.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("team", teams);
        result.add("teamUser", teamUsers);
        result.add("user", users);
        return result;
    }

    /**
     * Saves the team sent (a new one gets its id) with the member and broadcast sent beside it,
     * both tied to that team; the member is the signed-in user unless it names another.
     */
    private JsonObject createTeam(String userId, JsonObject data) {
        JsonObject result = new JsonObject();
        JsonObject team = save("team", rows(data.get("team")).get(0));
        result.add("team", team);
        for (String entity : new String[]{"teamUser", "teamBroadcast"}) {
            for (JsonObject row : rows(data.get(entity))) {
                row.add("teamId", team.get("id"));
                if (entity.equals("teamUser") && !row.has("userId")) {
                    row.addProperty("userId", userId);
                }
                result.add(entity, save(entity, row));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // rows

    private Map<String, JsonObject> table(String entity) {
        Map<String, JsonObject> table = tables.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(entity, table);
        }
        return table;
    }

    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    /**
     * Inserts or updates one row: keyed by its uuid, else by its id, which a new row without either
     * gets here. Fields sent replace the stored ones; createdAt and updatedAt are the server's.
     * Returns a copy of the stored row.
     */
    private JsonObject save(String entity, JsonObject sent) {
        boolean byUuid = str(sent, "uuid") != null;
        if (!byUuid && str(sent, "id") == null) {
            sent.addProperty("id", String.valueOf(++lastId));
        }
        String key = byUuid ? str(sent, "uuid") : str(sent, "id");
        long now = tick();
        JsonObject stored = table(entity).get(key);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("createdAt", now);
            table(entity).put(key, stored);
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!field.getKey().equals("createdAt") && !field.getKey().equals("updatedAt")) {
                stored.add(field.getKey(), field.getValue());
            }
        }
        stored.addProperty("updatedAt", now);
        return stored.deepCopy();
    }

    /** {entity: row or [rows]} saved; answered in the same shape with the stored rows. */
    private JsonObject saveAll(JsonElement data) {
        JsonObject result = new JsonObject();
        if (data == null || !data.isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
            JsonArray saved = new JsonArray();
            for (JsonObject row : rows(entry.getValue())) {
                saved.add(save(entry.getKey(), row));
            }
            result.add(entry.getKey(), entry.getValue().isJsonArray() ? saved : saved.get(0));
        }
        return result;
    }

    /**
     * {entity: {where, orderBy, start, length}} answered with {entity: {count, data}}: count is the
     * number of matching rows, data the page of them. Rows marked deleted are left out when live,
     * and carried otherwise (sync), so that devices drop them.
     */
    private JsonObject query(JsonElement data, boolean live) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
            JsonObject q = entry.getValue().getAsJsonObject();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject row : table(entry.getKey()).values()) {
                if (matches(row, q.getAsJsonObject("where")) && !(live && "1".equals(str(row, "recordStatus")))) {
                    hits.add(row);
                }
            }
            if (q.has("orderBy")) {
                Collections.sort(hits, order(q.getAsJsonObject("orderBy")));
            }
            int start = q.has("start") ? q.get("start").getAsInt() : 0;
            int length = q.has("length") ? q.get("length").getAsInt() : hits.size();
            JsonArray page = new JsonArray();
            for (int i = start; i < hits.size() && i < start + length; i++) {
                page.add(hits.get(i).deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", hits.size());
            answer.add("data", page);
            result.add(entry.getKey(), answer);
        }
        return result;
    }

    /** A plain value is equality; [op, value] compares with =, !=, <, <=, >, >=. */
    private static boolean matches(JsonObject row, JsonObject where) {
        if (where == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement have = row.get(condition.getKey());
            JsonElement want = condition.getValue();
            if (!want.isJsonArray()) {
                if (!same(have, want)) {
                    return false;
                }
                continue;
            }
            String op = want.getAsJsonArray().get(0).getAsString();
            if (text(have) == null) {
                return false;
            }
            int c = compare(text(have), text(want.getAsJsonArray().get(1)));
            boolean pass;
            switch (op) {
                case "=": pass = c == 0; break;
                case "!=": pass = c != 0; break;
                case "<": pass = c < 0; break;
                case "<=": pass = c <= 0; break;
                case ">": pass = c > 0; break;
                case ">=": pass = c >= 0; break;
                default: throw new IllegalArgumentException("unknown operator " + op);
            }
            if (!pass) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<JsonObject> order(final JsonObject orderBy) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (Map.Entry<String, JsonElement> field : orderBy.entrySet()) {
                    String x = text(a.get(field.getKey()));
                    String y = text(b.get(field.getKey()));
                    int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : StubServer.compare(x, y));
                    if (c != 0) {
                        return "desc".equalsIgnoreCase(field.getValue().getAsString()) ? -c : c;
                    }
                }
                return 0;
            }
        };
    }

    private static boolean same(JsonElement a, JsonElement b) {
        String x = text(a);
        String y = text(b);
        return x == null ? y == null : y != null && compare(x, y) == 0;
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(String a, String b) {
        if (a.matches(NUMBER) && b.matches(NUMBER)) {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        }
        return a.compareTo(b);
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(JsonObject o, String field) {
        return o == null ? null : text(o.get(field));
    }

    private static List<JsonObject> rows(JsonElement e) {
        List<JsonObject> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.getAsJsonObject());
            }
        } else if (e != null && e.isJsonObject()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    // ---------------------------------------------------------------------------------------------
    // Qiniu storage and the support files

    /** AK:sign:urlsafe-base64({"scope":..,"deadline":..}), the form UpToken.parse reads. */
    private String uploadToken(String bucket) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(UTF8));
        // Unlike Qiniu, the sign is a SHA-1 of random text, not an HMAC-SHA1 of the policy under a
        // secret key, so only tokens this server issued pass.
        String sign = Base64.getUrlEncoder().encodeToString(sha1((UUID.randomUUID() + encoded).getBytes(UTF8)));
        String token = "stubserver:" + sign + ":" + encoded;
        uploadTokens.add(token);
        return token;
    }

    /** A form upload (fields key, token, file): stored under its key, answered as Qiniu does. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object[]> form = parseForm(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = form.containsKey("token") ? new String((byte[]) form.get("token")[1], UTF8) : null;
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        JsonObject reply = new JsonObject();
        int code;
        synchronized (this) {
            // The policy's deadline is not checked here; Qiniu refuses an upload whose token has
            // passed it.
            if (!uploadTokens.contains(token) || !form.containsKey("file")) {
                code = 401;
                reply.addProperty("error", "bad token or no file");
            } else {
                byte[] bytes = (byte[]) form.get("file")[1];
                // This is a plain URL-safe SHA-1 of the bytes; Qiniu answers with its etag, which
                // differs for the same file.
                String hash = Base64.getUrlEncoder().encodeToString(sha1(bytes));
                String key = form.containsKey("key") ? new String((byte[]) form.get("key")[1], UTF8) : hash;
                files.put(key, form.get("file"));
                code = 200;
                reply.addProperty("key", key);
                reply.addProperty("hash", hash);
            }
        }
        send(ex, code, "application/json", reply.toString().getBytes(UTF8));
    }

    /** name -> {content type, bytes} of each part of a multipart/form-data body. */
    private static Map<String, Object[]> parseForm(byte[] body, String boundary) {
        Map<String, Object[]> form = new HashMap<>();
        byte[] delimiter = ("\r\n" + boundary).getBytes(UTF8);
        int at = indexOf(body, boundary.getBytes(UTF8), 0);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, UTF8);
            String name = null;
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = line.indexOf("name=\"");
                    name = line.substring(n + 6, line.indexOf('"', n + 6));
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            form.put(name, new Object[]{type, content});
            at = next + 2;
        }
        return form;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A stored file by its key, else a support file of that name. */
    private void download(HttpExchange ex, String key) throws IOException {
        Object[] file;
        synchronized (this) {
            file = files.get(key);
        }
        if (file != null) {
            send(ex, 200, (String) file[0], (byte[]) file[1]);
            return;
        }
        InputStream in = key.isEmpty() ? null : StubServer.class.getResourceAsStream("support/" + key);
        if (in == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(UTF8));
            return;
        }
        byte[] bytes = readAll(in);
        in.close();
        if (key.endsWith(".png")) {
            send(ex, 200, "image/png", bytes);
        } else {
            String text = new String(bytes, UTF8).replace("${server}", baseUrl());
            send(ex, 200, (key.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8", text.getBytes(UTF8));
        }
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
