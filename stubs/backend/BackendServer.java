// Stand-in for the app's backend server: JSON over HTTP on loopback, state in memory, seeded from
// /backend/seed.json (stubs/backend/seed.json). Every request is a form POST (or GET query) to a path below, the user's
// token in the "token" header; every answer is {"code":0,"msg":"ok","data":...} computed from the state and the
// request (code != 0 with msg on an error). Paths: user/login user/info home/list home/banners home/categories
// home/category home/guest home/reco lucky drama/index drama/reward drama/collect drama/uncollect follow/list
// follow/delete history/save history/list recommend/feed vip/plans vip/order vip/activate stats; img/<name>.png
// serves a plain colour image for the seed's cover and banner paths.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static HttpServer server;
    private static String base;
    private static JsonObject seed;
    private static final Map<String, User> users = new HashMap<>(); // token -> user
    private static final Map<String, User> devices = new HashMap<>(); // device id -> user
    private static long seq;

    private static final class User {
        final String token = UUID.randomUUID().toString();
        boolean vip;
        int rewards, adCount;
        final Map<Integer, St> st = new HashMap<>(); // drama id -> progress
        final Map<String, Integer> orders = new HashMap<>(); // unpaid order id -> plan id
        final Set<String> rewardIds = new HashSet<>();
    }

    /** One user's progress in one drama. */
    private static final class St {
        final Set<Integer> open = new HashSet<>();
        int collect, seeIndex;
        long collectSeq, seeSeq, seeTime;
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer() {
    }

    /** Starts on loopback [port] (0 = any free port) with fresh state; returns the bound port (the same one if running). */
    public static synchronized int start(int port) {
        if (server == null) {
            try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", BackendServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        users.clear();
        devices.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        if (path.startsWith("img/")) {
            out = png(path);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JsonObject res = new JsonObject();
            try {
                Map<String, String> p = params(ex);
                JsonElement data;
                synchronized (BackendServer.class) {
                    data = route(path, p, users.get(ex.getRequestHeaders().getFirst("token")));
                }
                res.addProperty("code", 0);
                res.addProperty("msg", "ok");
                res.add("data", data);
            } catch (RuntimeException e) {
                res.addProperty("code", e instanceof Fail ? ((Fail) e).code : 400);
                res.addProperty("msg", String.valueOf(e.getMessage()));
            }
            out = res.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonElement route(String path, Map<String, String> p, User u) {
        switch (path) {
            case "user/login": {
                String device = p.get("deviceId");
                if (device == null || device.isEmpty()) throw new Fail(400, "deviceId required");
                User n = devices.computeIfAbsent(device, d -> new User());
                users.put(n.token, n);
                return user(n);
            }
            case "user/info": return user(auth(u));
            case "home/list": return list(plain().map(d -> vedio(d, u)));
            case "home/banners": return list(stream(seed.getAsJsonArray("banners")).map(b -> {
                JsonObject v = b.has("vedioId") ? vedio(drama(b.get("vedioId").getAsInt()), u) : new JsonObject();
                b.entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
                v.addProperty("typeImg", url(b.get("typeImg").getAsString()));
                return v;
            }));
            case "home/categories": return obj("list", seed.get("categories"));
            case "home/category": {
                JsonPrimitive type = new JsonPrimitive(num(p, "videoType", 0));
                return page(plain().filter(d -> d.getAsJsonArray("types").contains(type)).map(d -> vedio(d, u)), p);
            }
            case "home/guest": return index(drama(seed.get("guestId").getAsInt()), u);
            case "home/reco": {
                JsonObject reco = seed.getAsJsonObject("reco");
                JsonObject v = vedio(drama(reco.get("vedioId").getAsInt()), u);
                v.add("adShowCount", reco.get("adShowCount"));
                return obj("vedio3", v);
            }
            case "lucky": {
                JsonObject lucky = seed.getAsJsonObject("lucky");
                int need = lucky.get("need").getAsInt();
                JsonObject o = obj("show", new JsonPrimitive(lucky.get("show").getAsBoolean() && (u == null || !u.vip)));
                o.addProperty("complete", u == null ? 0 : Math.min(u.rewards, need));
                o.addProperty("need", need);
                return o;
            }
            case "drama/index": return index(drama(num(p, "vedioId", 0)), u);
            case "drama/reward": return reward(auth(u), drama(num(p, "vedioId", 0)), p);
            case "drama/collect":
            case "drama/uncollect": {
                JsonObject d = drama(num(p, "vedioId", 0));
                St s = st(auth(u), d);
                s.collect = path.equals("drama/collect") ? 1 : 0;
                s.collectSeq = ++seq;
                return vedio(d, u);
            }
            case "follow/delete":
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    if (!id.isBlank()) st(auth(u), drama(Integer.parseInt(id.trim()))).collect = 0;
                }
                // fall through: answer with the follow list left
            case "follow/list": return mine(auth(u), s -> s.collect == 1, s -> s.collectSeq);
            case "history/save": {
                JsonObject d = drama(num(p, "vedioId", 0));
                St s = st(auth(u), d);
                s.seeIndex = Math.max(1, Math.min(num(p, "seeIndex", 1), total(d)));
                s.seeTime = System.currentTimeMillis() / 1000;
                s.seeSeq = ++seq;
                return vedio(d, u);
            }
            case "history/list": return mine(auth(u), s -> s.seeSeq > 0, s -> s.seeSeq);
            case "recommend/feed": return page(plain().map(d -> {
                JsonObject v = vedio(d, u);
                int at = Math.max(1, Math.min(st(u, d).seeIndex, v.get("unlockIndex").getAsInt()));
                v.addProperty("recommendIndex", at);
                v.addProperty("recommendUrl", epUrl(d, at));
                return v;
            }), p);
            case "vip/plans": return obj("list", seed.get("vipPlans"));
            case "vip/order": {
                int plan = num(p, "planId", 0);
                if (stream(seed.getAsJsonArray("vipPlans")).noneMatch(v -> v.get("id").getAsInt() == plan)) {
                    throw new Fail(404, "no plan " + plan);
                }
                String orderId = "o" + (++seq);
                auth(u).orders.put(orderId, plan);
                return obj("orderId", new JsonPrimitive(orderId));
            }
            case "vip/activate": {
                String orderId = p.get("orderId");
                if (!auth(u).orders.containsKey(orderId)) throw new Fail(404, "no open order " + orderId);
                if (!("paid:" + orderId).equals(p.get("receipt"))) throw new Fail(402, "order not paid");
                u.orders.remove(orderId);
                u.vip = true;
                return user(u);
            }
            case "stats": {
                auth(u).adCount = Math.max(u.adCount, num(p, "adCount", 0));
                JsonObject o = obj("adCount", new JsonPrimitive(u.adCount));
                o.addProperty("rewards", u.rewards);
                return o;
            }
            default: throw new Fail(404, "unknown path " + path);
        }
    }

    private static JsonObject user(User u) {
        JsonObject o = obj("token", new JsonPrimitive(u.token));
        o.addProperty("vip", u.vip);
        o.addProperty("guest", false);
        o.addProperty("login", true);
        return o;
    }

    private static User auth(User u) {
        if (u == null) throw new Fail(401, "login required");
        return u;
    }

    /** The drama with this user's progress, in the app's VedioBean shape. */
    private static JsonObject vedio(JsonObject d, User u) {
        JsonObject v = d.deepCopy();
        v.remove("types");
        v.remove("tips");
        v.remove("payFrom");
        St s = st(u, d);
        v.addProperty("coverImage", url(d.get("coverImage").getAsString()));
        v.addProperty("unlockIndex", unlocked(u, s, d));
        v.addProperty("collect", s.collect);
        v.addProperty("seeIndex", Math.max(1, s.seeIndex));
        v.addProperty("seeUpdateTime", s.seeTime);
        return v;
    }

    /** The drama's index: unlocked episodes "free"; a recommend drama lists all, locked ones "ad" or "pay" (VIP only). */
    private static JsonObject index(JsonObject d, User u) {
        St s = st(u, d);
        boolean all = d.has("recommendVedio") && d.get("recommendVedio").getAsBoolean();
        JsonArray list = new JsonArray();
        for (int n = 1; n <= total(d); n++) {
            boolean open = u != null && u.vip || s.open.contains(n);
            if (open || all) list.add(episode(d, n, open ? "free" : n >= payFrom(d) ? "pay" : "ad"));
        }
        return indexAnswer(d, u, list);
    }

    /** A verified reward unlocks episode "num", or else the next adGiveVedioNum episodes; the answer lists only those. */
    private static JsonObject reward(User u, JsonObject d, Map<String, String> p) {
        String rewardId = p.get("transId");
        if (rewardId != null && !u.rewardIds.add(rewardId)) throw new Fail(409, "reward already counted");
        St s = st(u, d);
        int from, to;
        if (p.containsKey("num")) {
            from = to = num(p, "num", 0);
            if (from < 1 || from > total(d)) throw new Fail(400, "no episode " + from);
            if (from >= payFrom(d) && !u.vip) throw new Fail(403, "episode " + from + " is for VIP only");
        } else {
            from = unlocked(null, s, d) + 1;
            to = Math.min(Math.min(from + d.get("adGiveVedioNum").getAsInt(), payFrom(d)) - 1, total(d));
        }
        u.rewards++;
        JsonArray list = new JsonArray();
        for (int n = from; n <= to; n++) {
            if (s.open.add(n)) list.add(episode(d, n, "free"));
        }
        return indexAnswer(d, u, list);
    }

    private static JsonObject indexAnswer(JsonObject d, User u, JsonArray list) {
        JsonObject o = obj("vedioMsg", vedio(d, u));
        o.add("tip", d.get("tips"));
        o.add("list", list);
        return o;
    }

    private static JsonObject episode(JsonObject d, int n, String dos) {
        JsonObject e = obj("vedioIndex", new JsonPrimitive(n));
        e.addProperty("vedioUrl", epUrl(d, n));
        e.addProperty("dos", dos);
        return e;
    }

    /** Episodes open from the first one on without a gap (all for a VIP). */
    private static int unlocked(User u, St s, JsonObject d) {
        if (u != null && u.vip) return total(d);
        int n = 0;
        while (s.open.contains(n + 1)) n++;
        return n;
    }

    /** The user's progress in drama [d]; a fresh, unsaved one for no user. */
    private static St st(User u, JsonObject d) {
        int id = d.get("vedioId").getAsInt();
        St s = u == null ? null : u.st.get(id);
        if (s == null) {
            s = new St();
            for (int n = 1; n <= d.get("unlockIndex").getAsInt(); n++) s.open.add(n);
            if (u != null) u.st.put(id, s);
        }
        return s;
    }

    /** The user's dramas matching [keep], newest [order] first. */
    private static JsonObject mine(User u, Predicate<St> keep, ToLongFunction<St> order) {
        return list(u.st.entrySet().stream().filter(e -> keep.test(e.getValue()))
                .sorted(Comparator.comparingLong((Map.Entry<Integer, St> e) -> order.applyAsLong(e.getValue())).reversed())
                .map(e -> vedio(drama(e.getKey()), u)));
    }

    private static JsonObject page(Stream<JsonObject> items, Map<String, String> p) {
        int size = Math.max(1, num(p, "size", 9));
        return list(items.skip((long) (Math.max(1, num(p, "page", 1)) - 1) * size).limit(size));
    }

    private static JsonObject list(Stream<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return obj("list", a);
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static Stream<JsonObject> stream(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    /** The dramas of the ordinary lists (a recommend drama is only reached through the recommend pop-up). */
    private static Stream<JsonObject> plain() {
        return stream(seed.getAsJsonArray("dramas")).filter(d -> !d.has("recommendVedio"));
    }

    private static JsonObject drama(int id) {
        return stream(seed.getAsJsonArray("dramas")).filter(d -> d.get("vedioId").getAsInt() == id)
                .findFirst().orElseThrow(() -> new Fail(404, "no drama " + id));
    }

    private static int total(JsonObject d) {
        return d.get("vedioTotal").getAsInt();
    }

    private static int payFrom(JsonObject d) {
        return d.has("payFrom") ? d.get("payFrom").getAsInt() : total(d) + 1;
    }

    private static String epUrl(JsonObject d, int n) {
        return base + "video/" + d.get("vedioId").getAsInt() + "/" + n + ".mp4";
    }

    private static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** A small plain image, its colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0x7f7f7f | 0x303030).getRGB();
        for (int y = 0; y < 120; y++) for (int x = 0; x < 90; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
