/*
 * ApiServer: a stand-in for the app's API server (https://203.0.113.10, which does not exist here),
 * for runs and tests here. It serves the endpoints the app calls, on the JDK's own HttpServer bound
 * to 127.0.0.1, with its content read from api-data.json beside it (parsed with Gson).
 * Users, sign-up codes, news comments, lecture questions/answers, feedback and devices are kept in
 * memory for the run. API links in replies (resource_uri, meta.next, magazine, lecture, reply_to, news)
 * are written under https://203.0.113.10, as the real API writes them (the app's OkHttpHelper maps them
 * here); media links (image, cover, page, audio, video, url) point at this server's /media/, which
 * serves placeholders made in code: a solid-colour PNG, a one-second silent WAV, a tiny HTML page.
 */
package com.welvora.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    /** The address the app names its API by; API links in replies are written under it. */
    public static final String API = "https://203.0.113.10";

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Each kind of record in the data file, and the API path its resource_uri is made from. */
    private static final Map<String, String> BASES = Map.ofEntries(
            Map.entry("users", "/api/v1/users/"), Map.entry("ads", "/api/v1/ads/"),
            Map.entry("configs", "/api/v1/config/"), Map.entry("news", "/api/v1/news/"),
            Map.entry("newscomments", "/api/v1/newscomment/"), Map.entry("cxarticles", "/api/v1/cxarticle/"),
            Map.entry("magazines", "/api/v1/magazine/"), Map.entry("articles", "/api/v1/article/"),
            Map.entry("lecturecats", "/api/v1/lecturecat/"), Map.entry("lectures", "/api/v1/lecture/"),
            Map.entry("pptaudio", "/api/v1/pptaudio/"), Map.entry("comments", "/api/v1/comment/"),
            Map.entry("feedback", "/api/v1/feedback/"));
    /** Text fields the screens call equals/substring on: present ("" when missing) on every record. */
    private static final Map<String, List<String>> TEXT_FIELDS = Map.of(
            "users", List.of("real_name", "email", "office_phone", "hospital", "department", "job_title"),
            "news", List.of("title", "summary", "content", "author", "pub_date", "cover"),
            "lectures", List.of("title", "category", "lecturer", "description", "cover", "audio", "video", "created_at"),
            "comments", List.of("content", "audio", "created_at"),
            "newscomments", List.of("content", "created_at"));
    private static final List<String> PROFILE = List.of("real_name", "email", "office_phone", "hospital", "department", "job_title");
    private static final Set<String> MEDIA_FIELDS = Set.of("image", "cover", "page", "audio", "video", "url");
    private static final Set<String> API_FIELDS = Set.of("resource_uri", "next", "magazine", "lecture", "reply_to", "news");
    private static final Pattern DETAIL = Pattern.compile("/api/v1/(users|ads|news|magazine)/(\\d{1,9})/");
    private static final Pattern DEVICE = Pattern.compile("/api/v1/device/android/([^/]+)/");
    private static final Pattern TRAILING_ID = Pattern.compile("(\\d{1,9})/?$");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int LATEST_COUNT = 3;

    private final Path dataFile;
    private final int port;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private JsonObject latestConfig;
    private final Map<String, String[]> codes = new HashMap<>();      // phone -> {code, action}, until used
    private final Map<String, String> sentCodes = new HashMap<>();    // phone -> last code sent
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
    private final Random random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;

    public ApiServer(Path dataFile, int port) {
        this.dataFile = dataFile;
        this.port = port;
        load();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/com/welvora/stub/api-data.json");
        ApiServer server = new ApiServer(data, port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("API stand-in for " + API + " listening at " + server.getBaseUrl() + " (data: " + data + ")");
    }

    public synchronized ApiServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        HttpServer s = server;
        return s == null ? port : s.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- accessors for tests ----

    /** The code last sent to this phone by send_code (kept after use), or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Registration ids of the devices recorded by POST /api/v1/device/android/REG_ID/, in order. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices.keySet());
    }

    /** The udid and release recorded with a device, or null. */
    public synchronized Map<String, String> device(String registrationId) {
        Map<String, String> d = devices.get(registrationId);
        return d == null ? null : new LinkedHashMap<>(d);
    }

    /** Contents of the feedback received, in order. */
    public synchronized List<String> feedback() {
        return db.get("feedback").stream().map(f -> str(f, "content")).collect(Collectors.toList());
    }

    /** Contents of a news item's comments, newest first. */
    public synchronized List<String> newsComments(int newsId) {
        return contents("newscomments", "news", newsId);
    }

    /** Contents of a lecture's questions and answers, newest first. */
    public synchronized List<String> lectureComments(int lectureId) {
        return contents("comments", "lecture", lectureId);
    }

    private List<String> contents(String kind, String field, int id) {
        return db.get(kind).stream().filter(c -> idOf(str(c, field)) == id)
                .sorted(order("-created_at", "-id")).map(c -> str(c, "content")).collect(Collectors.toList());
    }

    // ---- data ----

    private void load() {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataFile, e);
        }
        for (String kind : BASES.keySet()) {
            List<JsonObject> records = new ArrayList<>();
            if (data.has(kind)) data.getAsJsonArray(kind).forEach(e -> records.add(e.getAsJsonObject()));
            db.put(kind, records);
        }
        latestConfig = data.has("latest_config") ? data.getAsJsonObject("latest_config") : new JsonObject();
        TEXT_FIELDS.forEach((kind, fields) -> db.get(kind).forEach(o -> fields.forEach(f -> {
            if (!o.has(f) || o.get(f).isJsonNull()) o.addProperty(f, "");
        })));
        for (JsonObject c : db.get("comments")) {
            if (!c.has("reply_to")) c.add("reply_to", JsonNull.INSTANCE);
            if (!c.has("updated_at")) c.addProperty("updated_at", str(c, "created_at"));
            if (!c.has("enabled")) c.addProperty("enabled", true);
            if (!c.has("is_host")) c.addProperty("is_host", bool(record("users", num(c, "user")), "host"));
        }
    }

    private JsonObject record(String kind, int id) {
        return db.get(kind).stream().filter(o -> num(o, "id") == id).findFirst().orElse(null);
    }

    private JsonObject find(String kind, int id) {
        JsonObject o = record(kind, id);
        if (o == null) throw new ApiError(404, 404, "未找到该对象");
        return o;
    }

    private int nextId(String kind) {
        return db.get(kind).stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1;
    }

    private JsonObject userByPhone(String phone) {
        return db.get("users").stream().filter(u -> str(u, "mobile_phone").equals(phone)).findFirst().orElse(null);
    }

    /** A record as the API shows it: its resource_uri, a comment's user as an object, no secrets. */
    private JsonObject view(String kind, JsonObject record) {
        JsonObject o = record.deepCopy();
        o.addProperty("resource_uri", BASES.get(kind) + num(record, "id") + "/");
        if (kind.equals("users")) {
            o.remove("password");
            o.remove("host");
        } else if (o.has("user") && o.get("user").isJsonPrimitive()) {
            o.add("user", publicUser(record("users", num(record, "user"))));
        }
        return o;
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(u, "id"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("real_name", u == null ? "未知用户" : str(u, "real_name"));
        o.addProperty("resource_uri", BASES.get("users") + num(u, "id") + "/");
        return o;
    }

    private List<JsonObject> select(String kind, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return db.get(kind).stream().filter(filter).sorted(order).map(o -> view(kind, o)).collect(Collectors.toList());
    }

    private JsonObject issueOf(JsonObject article) {
        JsonObject m = record("magazines", ref(str(article, "magazine"), "/magazine/"));
        return m == null ? new JsonObject() : m;
    }

    // ---- HTTP ----

    private record Req(String method, String path, Map<String, String> query, String body, String auth) {
        String q(String name) {
            return query.getOrDefault(name, "").trim();
        }

        JsonObject json() {
            if (body.isBlank()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw fail(1002, "请求内容不是 JSON 对象");
        }
    }

    private record Reply(int status, JsonObject body) {
    }

    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static ApiError fail(int code, String message) {
        return new ApiError(400, code, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//api/..." (as the app writes it) would parse as an authority: take the target as sent
            URI uri = ex.getRequestURI();
            String target = uri.getScheme() != null ? uri.getRawPath() : uri.toString().split("[?#]", 2)[0];
            String path = target.replaceAll("/{2,}", "/");
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
                return;
            }
            if (!path.endsWith("/")) path += "/";
            Req req = new Req(ex.getRequestMethod().toUpperCase(), path, parseQuery(uri.getRawQuery()),
                    new String(ex.getRequestBody().readAllBytes(), UTF_8), ex.getRequestHeaders().getFirst("authorization"));
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(req);
                }
            } catch (ApiError e) {
                reply = new Reply(e.status, error(e.status, e.code, e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, error(500, 500, "服务器内部错误: " + e));
            }
            send(ex, reply.status(), "application/json; charset=utf-8", GSON.toJson(links(reply.body())).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) {
        switch (r.path()) {
            case "/api/v1/user/login/":
                need(r, "POST");
                return login(r.json());
            case "/api/v1/user/send_code/":
                need(r, "GET");
                return sendCode(r.q("phone"), r.q("action"));
            case "/api/v1/user/register/":
                need(r, "POST");
                return register(r.json());
            case "/api/v1/user/password_reset/":
                need(r, "POST");
                return passwordReset(r.json());
            case "/api/v1/ads/":
                need(r, "GET");
                return list(r, select("ads", o -> r.q("category").isEmpty() || str(o, "category").equals(r.q("category")), order("id")));
            case "/api/v1/config/":
                need(r, "GET");
                return list(r, select("configs", o -> r.q("name").isEmpty() || str(o, "name").equals(r.q("name")), order("id")));
            case "/api/v1/news/":
                need(r, "GET");
                return list(r, select("news", o -> true, order("-pub_date", "-id")));
            case "/api/v1/news/search/": {
                need(r, "GET");
                String q = searchTerm(r);
                return list(r, select("news", o -> holds(o, q, "title", "content"), order("-pub_date", "-id")));
            }
            case "/api/v1/newscomment/": {
                if (r.method().equals("POST")) return postNewsComment(r);
                need(r, "GET");
                int news = idParam(r, "news");
                return list(r, select("newscomments", o -> news < 0 || idOf(str(o, "news")) == news, order("-created_at", "-id")));
            }
            case "/api/v1/cxarticle/":
                need(r, "GET");
                return list(r, select("cxarticles", o -> true, order("-pub_date", "-id")));
            case "/api/v2/latest/":
                need(r, "GET");
                return latest();
            case "/api/v2/magazine/":
                need(r, "GET");
                return list(r, select("magazines", o -> true, order("-year", "-season", "-id")));
            case "/api/v1/article/": {
                need(r, "GET");
                int magazine = idParam(r, "magazine");
                return list(r, select("articles", o -> magazine < 0 || idOf(str(o, "magazine")) == magazine, order("order", "id")));
            }
            case "/api/v1/article/search/": {
                need(r, "GET");
                String q = searchTerm(r);
                return list(r, select("articles", o -> holds(o, q, "title", "summary"), order("id")));
            }
            case "/api/v1/lecturecat/":
                need(r, "GET");
                return list(r, select("lecturecats", o -> true, order("id")));
            case "/api/v2/lecture/":
                need(r, "GET");
                return list(r, select("lectures", o -> true, order("-created_at", "-id")));
            case "/api/v1/pptaudio/": {
                need(r, "GET");
                int lecture = idParam(r, "lecture");
                return list(r, select("pptaudio", o -> lecture < 0 || idOf(str(o, "lecture")) == lecture, order("time", "id")));
            }
            case "/api/v1/comment/": {
                if (r.method().equals("POST")) return postComment(r);
                need(r, "GET");
                int lecture = idParam(r, "lecture");
                return list(r, select("comments", o -> lecture < 0 || idOf(str(o, "lecture")) == lecture, order("-created_at", "-id")));
            }
            case "/api/v1/feedback/":
                need(r, "POST");
                return postFeedback(r);
            default:
                break;
        }
        Matcher m = DETAIL.matcher(r.path());
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            if (m.group(1).equals("users")) {
                need(r, "PATCH");
                return patchUser(r, id);
            }
            need(r, "GET");
            String kind = m.group(1).equals("magazine") ? "magazines" : m.group(1);
            return ok(200, view(kind, find(kind, id)));
        }
        m = DEVICE.matcher(r.path());
        if (m.matches()) {
            need(r, "POST");
            return postDevice(URLDecoder.decode(m.group(1), UTF_8), r.q("udid"), r.q("release"));
        }
        throw new ApiError(404, 404, "没有这个接口: " + r.path());
    }

    private static void need(Req r, String method) {
        if (!r.method().equals(method)) throw new ApiError(405, 405, "不支持的请求方法: " + r.method());
    }

    // ---- users ----

    private Reply login(JsonObject b) {
        String phone = str(b, "phone"), password = str(b, "password");
        if (phone.isEmpty() || password.isEmpty()) throw fail(1000, "请输入手机号和密码");
        JsonObject u = userByPhone(phone);
        if (u == null || !str(u, "password").equals(password)) throw fail(1001, "手机号或密码错误");
        return ok(200, view("users", u));
    }

    private Reply sendCode(String phone, String action) {
        checkPhone(phone);
        boolean known = userByPhone(phone) != null;
        if (action.equals("signup")) {
            if (known) throw fail(2002, "该手机号已注册");
        } else if (action.equals("password_reset")) {
            if (!known) throw fail(2003, "该手机号尚未注册");
        } else {
            throw fail(2004, "未知的验证码用途: " + action);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, action});
        sentCodes.put(phone, code);
        // The code goes only to standard output, where a real send would text it to the phone;
        // tests read it back through lastCode instead.
        System.out.println("SMS to " + phone + ": " + code);
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        o.addProperty("message", "验证码已发送");
        return ok(200, o);
    }

    private Reply register(JsonObject b) {
        String phone = str(b, "phone"), password = str(b, "password"), code = str(b, "code");
        if (phone.isEmpty() || password.isEmpty() || code.isEmpty()) throw fail(1000, "请填写手机号、密码和验证码");
        checkPhone(phone);
        if (userByPhone(phone) != null) throw fail(2002, "该手机号已注册");
        checkPassword(password);
        useCode(phone, "signup", code);
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("username", phone);
        u.addProperty("mobile_phone", phone);
        u.addProperty("password", password);
        u.addProperty("api_key", randomHex(40));
        PROFILE.forEach(f -> u.addProperty(f, ""));
        db.get("users").add(u);
        return ok(200, view("users", u));
    }

    private Reply passwordReset(JsonObject b) {
        String phone = str(b, "phone"), password = str(b, "password"), code = str(b, "code");
        if (phone.isEmpty() || password.isEmpty() || code.isEmpty()) throw fail(1000, "请填写手机号、新密码和验证码");
        JsonObject u = userByPhone(phone);
        if (u == null) throw fail(2003, "该手机号尚未注册");
        checkPassword(password);
        useCode(phone, "password_reset", code);
        u.addProperty("password", password);
        return ok(200, view("users", u));
    }

    private Reply patchUser(Req r, int id) {
        JsonObject u = authUser(r);
        if (num(u, "id") != id) throw new ApiError(401, 401, "无权修改其他用户的资料");
        JsonObject b = r.json();
        if (b.has("password")) checkPassword(str(b, "password"));
        for (String f : PROFILE) if (b.has(f)) u.addProperty(f, str(b, f));
        if (b.has("password")) u.addProperty("password", str(b, "password"));
        return ok(202, view("users", u));
    }

    private void useCode(String phone, String action, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[1].equals(action) || !sent[0].equals(code)) throw fail(1010, "验证码错误");
        codes.remove(phone);
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail(2001, "请输入正确的手机号");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw fail(1011, "密码至少 6 位");
    }

    /** The user whose key is in the header `authorization: ApiKey USERNAME:API_KEY`, else 401. */
    private JsonObject authUser(Req r) {
        String h = r.auth() == null ? "" : r.auth().trim();
        if (h.startsWith("ApiKey ")) {
            String[] parts = h.substring(7).trim().split(":", 2);
            if (parts.length == 2) {
                for (JsonObject u : db.get("users")) {
                    if (str(u, "username").equals(parts[0]) && str(u, "api_key").equals(parts[1])) return u;
                }
            }
        }
        throw new ApiError(401, 401, "请先登录（ApiKey 无效）");
    }

    // ---- writes ----

    private Reply postNewsComment(Req r) {
        JsonObject me = authUser(r), b = r.json();
        String content = str(b, "content").trim();
        if (content.isEmpty()) throw fail(1000, "评论内容不能为空");
        int newsId = ref(str(b, "news"), "/news/");
        if (record("news", newsId) == null) throw fail(4001, "评论的新闻不存在");
        String userRef = str(b, "user");
        if (!userRef.isEmpty() && ref(userRef, "/users/") != num(me, "id")) throw new ApiError(401, 401, "评论用户与 ApiKey 不符");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("newscomments"));
        c.addProperty("news", BASES.get("news") + newsId + "/");
        c.addProperty("user", num(me, "id"));
        c.addProperty("content", content);
        c.addProperty("created_at", now());
        db.get("newscomments").add(c);
        return ok(201, view("newscomments", c));
    }

    private Reply postComment(Req r) {
        JsonObject me = authUser(r), b = r.json();
        String content = str(b, "content").trim();
        if (content.isEmpty()) throw fail(1000, "内容不能为空");
        int lectureId = ref(str(b, "lecture"), "/lecture/");
        if (record("lectures", lectureId) == null) throw fail(4001, "讲座不存在");
        JsonElement replyTo = JsonNull.INSTANCE;
        if (!str(b, "reply_to").isEmpty()) {
            JsonObject q = record("comments", ref(str(b, "reply_to"), "/comment/"));
            if (q == null || idOf(str(q, "lecture")) != lectureId) throw fail(4002, "回复的提问不存在");
            replyTo = new JsonPrimitive(BASES.get("comments") + num(q, "id") + "/");
        }
        String stamp = now();
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("comments"));
        c.addProperty("lecture", BASES.get("lectures") + lectureId + "/");
        c.addProperty("user", num(me, "id"));
        c.addProperty("content", content);
        c.add("reply_to", replyTo);
        c.addProperty("audio", "");
        c.addProperty("is_host", bool(me, "host"));
        c.addProperty("enabled", true);
        c.addProperty("created_at", stamp);
        c.addProperty("updated_at", stamp);
        db.get("comments").add(c);
        return ok(201, view("comments", c));
    }

    private Reply postFeedback(Req r) {
        JsonObject me = authUser(r), b = r.json();
        String content = str(b, "content").trim();
        if (content.isEmpty()) throw fail(1000, "反馈内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId("feedback"));
        f.addProperty("user", num(me, "id"));
        f.addProperty("content", content);
        f.addProperty("created_at", now());
        db.get("feedback").add(f);
        return ok(201, view("feedback", f));
    }

    private Reply postDevice(String registrationId, String udid, String release) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("udid", udid);
        d.put("release", release);
        devices.put(registrationId, d);
        JsonObject o = new JsonObject();
        o.addProperty("registration_id", registrationId);
        o.addProperty("udid", udid);
        o.addProperty("release", release);
        o.addProperty("platform", "android");
        return ok(201, o);
    }

    // ---- reads ----

    private Reply latest() {
        JsonObject o = new JsonObject();
        o.add("config", latestConfig.deepCopy());
        JsonArray articles = new JsonArray();
        Comparator<JsonObject> byIssue = (a, b) -> order("-year", "-season", "-id").compare(issueOf(a), issueOf(b));
        select("articles", a -> bool(a, "is_online"), byIssue.thenComparing(order("order", "id")))
                .stream().limit(LATEST_COUNT).forEach(articles::add);
        JsonArray lectures = new JsonArray();
        select("lectures", l -> true, order("-created_at", "-id")).stream().limit(LATEST_COUNT).forEach(lectures::add);
        o.add("articles", articles);
        o.add("lectures", lectures);
        return ok(200, o);
    }

    /** One page of a list, by the query's limit (default 20, 0 = all) and offset. */
    private Reply list(Req r, List<JsonObject> items) {
        int limit = intParam(r, "limit", 20), offset = intParam(r, "offset", 0), total = items.size();
        int end = limit == 0 ? total : (int) Math.min(total, (long) offset + limit);
        JsonArray objects = new JsonArray();
        for (int i = offset; i < end; i++) objects.add(items.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", total);
        meta.addProperty("next", end < total ? r.path() + "?" + pageQuery(r.query(), limit, end) : null);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("objects", objects);
        return ok(200, o);
    }

    private static String searchTerm(Req r) {
        String q = r.q("q");
        if (q.isEmpty()) throw fail(1000, "请输入搜索内容");
        return q.toLowerCase();
    }

    private static boolean holds(JsonObject o, String q, String... fields) {
        for (String f : fields) if (str(o, f).replaceAll("<[^>]*>", "").toLowerCase().contains(q)) return true;
        return false;
    }

    private static int intParam(Req r, String name, int fallback) {
        String v = r.q(name);
        if (v.isEmpty()) return fallback;
        try {
            int n = Integer.parseInt(v);
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw fail(1003, "参数 " + name + " 无效: " + v);
    }

    /** The id a filter names (`3`, `3/` or a resource URI), or -1 when the filter is absent. */
    private static int idParam(Req r, String name) {
        String v = r.q(name);
        if (v.isEmpty()) return -1;
        int id = idOf(v);
        if (id < 0) throw fail(1003, "参数 " + name + " 无效: " + v);
        return id;
    }

    // ---- media placeholders ----

    private void media(HttpExchange ex, String name) throws IOException {
        String ext = name.matches("[A-Za-z0-9._-]+") && name.contains(".")
                ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        switch (ext) {
            // Every image extension, jpg, gif and webp included, gets PNG bytes labelled image/png
            // rather than a file in the format asked for; each name is cached, so a name keeps its
            // colour.
            case "png", "jpg", "jpeg", "gif", "webp" -> send(ex, 200, "image/png", mediaCache.computeIfAbsent(name, ApiServer::png));
            // All audio and video names, mp4, 3gp and flv included, share one cached silent WAV
            // labelled audio/wav, so a video link never plays any video.
            case "mp3", "wav", "m4a", "aac", "ogg", "mp4", "3gp", "flv" ->
                    send(ex, 200, "audio/wav", mediaCache.computeIfAbsent(".wav", k -> silentWav()));
            case "html", "htm" -> send(ex, 200, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                            + "<body><h1>" + name + "</h1><p>占位页面（API 替身）</p></body></html>").getBytes(UTF_8));
            default -> send(ex, 404, "text/plain; charset=utf-8", ("no media " + name).getBytes(UTF_8));
        }
    }

    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One second of silence: 8 kHz, 16-bit, mono PCM. */
    private static byte[] silentWav() {
        int rate = 8000, size = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + size).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(size);
        return b.array();
    }

    // ---- helpers ----

    private static Reply ok(int status, JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("status_code", status);
        fields.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return new Reply(status, o);
    }

    private static JsonObject error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status_code", status);
        o.addProperty("message", message);
        return o;
    }

    /** Writes API links under the real API's address and media links under this server's. */
    private JsonElement links(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::links);
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            JsonElement v = entry.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                if (MEDIA_FIELDS.contains(entry.getKey())) entry.setValue(new JsonPrimitive(getBaseUrl() + v.getAsString()));
                else if (API_FIELDS.contains(entry.getKey())) entry.setValue(new JsonPrimitive(API + v.getAsString()));
            } else {
                links(v);
            }
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private static String pageQuery(Map<String, String> query, int limit, int offset) {
        Map<String, String> q = new LinkedHashMap<>(query);
        q.put("limit", String.valueOf(limit));
        q.put("offset", String.valueOf(offset));
        return q.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), UTF_8) + "=" + URLEncoder.encode(e.getValue(), UTF_8))
                .collect(Collectors.joining("&"));
    }

    /** Sorts by fields in turn; "-field" sorts newest/highest first. Numbers compare as numbers. */
    private static Comparator<JsonObject> order(String... fields) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String f : fields) {
            String name = f.startsWith("-") ? f.substring(1) : f;
            Comparator<JsonObject> one = (a, b) -> {
                JsonElement x = a.get(name), y = b.get(name);
                boolean numbers = x != null && y != null && x.isJsonPrimitive() && y.isJsonPrimitive()
                        && x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber();
                return numbers ? Double.compare(x.getAsDouble(), y.getAsDouble()) : str(a, name).compareTo(str(b, name));
            };
            c = c.thenComparing(f.startsWith("-") ? one.reversed() : one);
        }
        return c;
    }

    /** The id at the end of `3`, `3/` or `.../api/v1/news/3/`, or -1. */
    private static int idOf(String value) {
        Matcher m = TRAILING_ID.matcher(value.trim());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** Like idOf, but a link must name the right kind (`segment`, e.g. "/news/"). */
    private static int ref(String value, String segment) {
        return value.contains("/api/") && !value.contains(segment) ? -1 : idOf(value);
    }

    private static String str(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        try {
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.MICROS).format(STAMP);
    }

    private String randomHex(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }
}
