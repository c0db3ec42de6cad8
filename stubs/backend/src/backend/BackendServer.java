// Stand-in for the app's REST backend, for running and testing the app (not production code).
// BackendServer: the HTTP side. Route table of every BayAreaApiService call under /api/ (and
// /exhibition/tag at the root), the Entity{msg, code, data} envelope, the sid cookie session,
// generated images (/img/...), QR codes, the OSS-style object store and small H5 pages.
// Start: java backend.BackendServer  (port: -Dbayarea.port, else $BAYAREA_PORT, else 8686).
package backend;

import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;

public final class BackendServer {
    interface H { Object run(Req r) throws Exception; }
    record Raw(byte[] bytes, String type) {}
    record Route(String method, String[] parts, char auth, H h) {}

    static final char P = 'P', L = 'L';          // public (user used when present) / login required
    final State st;
    final HttpServer http;
    final List<Route> routes = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Path dir;                                // data.json's folder: the sample video lives there

    /** Starts a server on 127.0.0.1:port (0 = any free port) seeded from data.json. */
    public static BackendServer start(int port) throws IOException { return start(port, findData()); }

    public static BackendServer start(int port, Path data) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        BackendServer s;
        try { s = new BackendServer(http, data); } catch (IOException | RuntimeException e) { http.stop(0); throw e; }
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("[backend] listening on " + s.st.base + " (API " + s.st.base + "/api/)");
        return s;
    }

    public static void main(String[] args) throws IOException {
        String p = System.getProperty("bayarea.port", System.getenv().getOrDefault("BAYAREA_PORT", "8686"));
        start(Integer.parseInt(p.trim()));
    }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }
    public int port() { return http.getAddress().getPort(); }
    /** The SMS code last sent to this mobile (the server also logs it), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) { long[] c = st.sms.get(mobile); return c == null || c[0] < 0 ? null : String.format("%06d", c[0]); }
    }

    static Path findData() {
        String p = System.getProperty("bayarea.data");
        for (String c : new String[]{p, "stubs/backend/data.json", "data.json", "../data.json"})
            if (c != null && Files.exists(Path.of(c))) return Path.of(c);
        throw new IllegalStateException("data.json not found (set -Dbayarea.data)");
    }

    private BackendServer(HttpServer http, Path data) throws IOException {
        this.http = http;
        this.dir = data.toAbsolutePath().getParent();
        this.st = new State(Files.readString(data), "http://127.0.0.1:" + http.getAddress().getPort());
        // account, points, collects, joins
        add("POST login/sms/send", P, Users::sendCode);                     // #3
        add("POST login/sms", P, Users::login);                             // #4
        add("GET user/info", L, r -> State.shape("UserInfo", r.me()));     // #11
        add("PUT user/info", L, Users::putInfo);                            // #17 avatar, #77 nickname
        add("PUT risk/authtruename", L, Users::verify);                     // #41
        add("GET risk/checkaction", L, Users::checkAction);                 // #25
        add("POST user/action", L, Users::action);                          // #15
        add("GET oss/token", L, Users::ossToken);                           // #16 (unwrapped)
        add("GET user/depinfo", L, Users::depInfo);                         // #14
        add("GET app/version", P, r -> State.shape("AppVersionInfo", st.seed.getAsJsonObject("version"))); // #78
        add("GET ser", P, r -> r.page(State.where(st.list("services"), x -> true), "WXService")); // #35
        add("GET user/collect", L, Users::collectList);                     // #9 #10 #71 #72
        add("POST user/collect", L, Users::collect);                        // #13
        add("DELETE user/collect", L, Users::uncollect);                    // #12
        add("GET user/join", L, Users::joinList);                           // #65 #67
        add("POST user/join", L, Users::join);                              // sign-up, called by the H5 pages
        add("DELETE user/join", L, Users::unjoin);                          // #64 #68
        // news, banners, activities
        add("GET zx/ch", P, News::channels);                                // #76
        add("GET zx", P, News::list);                                       // #2 #5
        add("GET zx/ad", P, News::ads);                                     // #1
        add("GET zx/discuss", P, News::comments);                           // #7
        add("POST zx/discuss", L, News::comment);                           // #8
        add("GET zx/media/{id}", P, News::media);                           // #73
        add("GET zx/topic/{pk}", P, News::topic);                           // #74
        add("GET zx/subject/{id}", P, News::subject);                       // #75
        add("GET zx/{zxid}", P, News::detail);                              // #6
        add("GET banner", P, News::banners);                                // #19
        add("GET king", P, r -> r.page(sorted(st.list("kings")), "FindBanner")); // #18
        add("GET topic", P, News::themes);                                  // #37
        add("GET topic/{xid}", P, News::theme);                             // #38
        add("GET activity", P, News::activities);                           // #69
        add("GET activity/popular", P, News::popular);                      // #66
        add("GET practice", P, News::bases);                                // #70
        // shows, tickets, orders, reservations, wallet
        add("GET project", P, Orders::projects);                            // #20
        add("GET project/rushbuy", P, Orders::rushbuy);                     // #21
        add("GET project/performance", P, Orders::performances);            // #23
        add("GET project/subscribe/performance", P, Orders::performances);  // #48
        add("GET project/ticket", P, Orders::tickets);                      // #24
        add("GET project/subscribe/ticket", P, Orders::tickets);            // #50
        add("GET project/{xid}", P, Orders::project);                       // #22
        add("GET seat", P, Orders::seats);                                  // #36
        add("POST order/ready", L, Orders::ready);                          // #79
        add("POST order", L, Orders::create);                               // #81
        add("GET order", L, Orders::orders);                                // #34
        add("GET order/{no}", L, Orders::order);                            // #32
        add("GET order/paysign/{no}", L, Orders::paySign);                  // #33
        add("PUT order/confirm/{no}", L, Orders::confirm);                  // #80
        add("PUT order/cancel/{no}", L, Orders::cancel);                    // #31
        add("PUT order/refund/{no}", L, Orders::refund);                    // #82
        add("POST subscribe", L, Orders::subscribe);                        // #44
        add("GET subscribe", L, Orders::reservations);                      // #47
        add("GET subscribe/{no}", L, Orders::reservation);                  // #45
        add("PUT subscribe/cancel/{no}", L, Orders::unsubscribe);           // #46
        add("GET ticket/coupons", L, r -> r.page(st.mine(st.wallet, r.me()), "Wallet")); // #49
        add("GET ticket/coupons/{xid}", L, r -> State.shape("Wallet", mineOne(st.wallet, r, "票券不存在"))); // #51
        add("GET ticket/coupons/qrcode/{xid}", P, r -> qr(st.wallet, r.p("xid")));          // #57 (raw PNG)
        // venues, venue bookings, coupons
        add("GET exhibition/tag", P, r -> r.page(st.list("tags"), "GYMCategory")); // #39 (also at the root)
        add("GET exhibition", P, Venues::venues);                           // #40
        add("GET exhibition/{xid}", P, Venues::venue);                      // #42
        add("GET exhibition/service", P, r -> r.page(st.list("gymservices"), "GYMService")); // #30
        add("GET exhibition/project", P, Venues::projects);                 // #43
        add("GET exhibition/performance/group", P, Venues::dates);          // #26 #27
        add("GET exhibition/performance/type", P, Venues::types);           // #28
        add("GET exhibition/performance", P, Venues::grid);                 // #29
        add("POST exhibition/order/ready", L, Venues::ready);               // #53
        add("POST exhibition/order", L, Venues::create);                    // #54
        add("GET exhibition/reverse", L, r -> r.page(st.mine(st.booked, r.me()), "Sessions")); // #55
        add("GET exhibition/reverse/{xid}", L, r -> State.shape("Sessions", mineOne(st.booked, r, "场次不存在"))); // #56
        add("GET exhibition/reverse/qrcode/{xid}", P, r -> qr(st.booked, r.p("xid")));         // #52 (raw PNG)
        add("GET coupon", P, Venues::coupons);                              // #59
        add("GET coupon/{xid}", P, Venues::coupon);                         // #60
        add("POST coupon/rushbuy", L, Venues::grab);                        // #61
        add("GET coupon/record", L, Venues::records);                       // #58
        add("GET coupon/record/{xid}", L, Venues::record);                  // #62
        add("PUT coupon/record/cancel/{xid}", L, Venues::giveUp);           // #63
    }

    void add(String spec, char auth, H h) {
        String[] mp = spec.split(" ");
        routes.add(new Route(mp[0], mp[1].split("/"), auth, h));
    }

    static List<JsonObject> sorted(List<JsonObject> l) {
        l.sort(Comparator.comparingInt(o -> State.i(o, "sortnum")));
        return l;
    }

    JsonObject mineOne(List<JsonObject> l, Req r, String msg) {
        JsonObject o = State.first(l, x -> State.s(x, "xid").equals(r.p("xid")) && State.s(x, "owner").equals(State.s(r.me(), "mobile")));
        if (o == null) throw State.fail(msg);
        return o;
    }

    // ---- dispatch
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
            if (path.startsWith("/api/")) api(ex, m, path.substring(5));
            else if (path.equals("/exhibition/tag")) api(ex, m, "exhibition/tag");
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", image(path));
            else if (path.startsWith("/media/")) media(ex, path);
            else if (path.startsWith("/h5")) send(ex, 200, "text/html; charset=utf-8", State.utf8(h5(ex, path)));
            else oss(ex, m, path);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", State.utf8("server error")); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String m, String path) throws IOException {
        String[] parts = path.split("/");
        Route route = null;
        Map<String, String> params = new HashMap<>();
        int best = Integer.MAX_VALUE;
        for (Route rt : routes) {                        // literal segments win over {params}
            if (!rt.method.equals(m) || rt.parts.length != parts.length) continue;
            Map<String, String> pm = new HashMap<>();
            boolean ok = true;
            for (int k = 0; k < parts.length && ok; k++) {
                String seg = rt.parts[k];
                if (seg.startsWith("{")) pm.put(seg.substring(1, seg.length() - 1), URLDecoder.decode(parts[k], StandardCharsets.UTF_8));
                else ok = seg.equals(parts[k]);
            }
            if (ok && pm.size() < best) { route = rt; params = pm; best = pm.size(); }
        }
        if (route == null) { json(ex, 404, envelope(404, "接口不存在", JsonNull.INSTANCE)); return; }
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject body;
        try {
            JsonElement b = raw.isEmpty() ? null : new JsonParser().parse(raw);
            body = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) { json(ex, 200, envelope(1, "请求参数格式错误", JsonNull.INSTANCE)); return; }
        Object out;
        Req r;
        synchronized (st) {
            String sid = cookie(ex, "sid");
            JsonObject user = sid == null || !st.sessions.containsKey(sid) ? null : st.users.get(st.sessions.get(sid));
            if (route.auth == L && user == null) { json(ex, 403, envelope(403, "登录已失效，请重新登录", JsonNull.INSTANCE)); return; }
            r = new Req(st, ex, query(ex.getRequestURI().getRawQuery()), body, user);
            r.p.putAll(params);
            Orders.sweep(st);
            try {
                out = route.h.run(r);
            } catch (State.Fail f) {
                json(ex, 200, envelope(f.code, f.getMessage(), JsonNull.INSTANCE));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                json(ex, 200, envelope(500, "服务器繁忙，请稍后再试", JsonNull.INSTANCE));
                return;
            }
        }
        if (r.setSid != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.setSid + "; Path=/");
        if (out instanceof Raw raw2) send(ex, 200, raw2.type, raw2.bytes);
        else json(ex, 200, envelope(0, "success", out instanceof String s ? new JsonPrimitive(s) : (JsonElement) out));
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        return State.o("msg", msg, "code", code, "data", data == null ? JsonNull.INSTANCE : data);
    }

    static String cookie(HttpExchange ex, String name) {
        List<String> hs = ex.getRequestHeaders().get("Cookie");
        if (hs != null) for (String h : hs) for (String part : h.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void json(HttpExchange ex, int status, JsonElement e) throws IOException {
        send(ex, status, "application/json; charset=utf-8", State.utf8(State.GSON.toJson(e)));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    // ---- images: solid-colour PNGs for any /img/<name>[_WxH].png, QR codes of check codes
    byte[] image(String path) throws IOException {
        synchronized (images) {
            byte[] b = images.get(path);
            if (b != null) return b;
            Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})").matcher(path);
            int w = m.find() ? Integer.parseInt(m.group(1)) : 480, h = w == 480 ? 320 : Integer.parseInt(m.group(2));
            BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
            int c = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c);
            images.put(path, b = png(img));
            return b;
        }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Raw qr(List<JsonObject> l, String xid) throws Exception {
        JsonObject t = State.first(l, x -> State.s(x, "xid").equals(xid));
        if (t == null) throw State.fail("二维码不存在");
        BitMatrix bm = new QRCodeWriter().encode(State.s(t, "checkcode"), BarcodeFormat.QR_CODE, 320, 320, Map.of(EncodeHintType.MARGIN, 1));
        BufferedImage img = new BufferedImage(bm.getWidth(), bm.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bm.getHeight(); y++) for (int x = 0; x < bm.getWidth(); x++) img.setRGB(x, y, bm.get(x, y) ? 0 : 0xffffff);
        return new Raw(png(img), "image/png");
    }

    /** Files shipped beside data.json (the sample video), by name. */
    void media(HttpExchange ex, String path) throws IOException {
        Path f = dir.resolve(path.substring(7)).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", State.utf8("not found")); return; }
        send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(f));
    }

    // ---- OSS-style object store: the STS answer (Users.ossToken) points the SDK's PUT here
    void oss(HttpExchange ex, String m, String path) throws Exception {
        synchronized (st) {
            if (m.equals("PUT")) {
                byte[] b = ex.getRequestBody().readAllBytes();
                String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("application/octet-stream");
                st.files.put(path, new byte[][]{b, State.utf8(type)});
                String etag = "\"" + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(b)) + "\"";
                ex.getResponseHeaders().set("ETag", etag);
                ex.getResponseHeaders().set("x-oss-request-id", State.hex(12));
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            // A missing key gets a plain-text 404 here, while OSS answers a GET of a missing
            // object with an XML error whose code is NoSuchKey.
            byte[][] f = st.files.get(path);
            if (f != null && (m.equals("GET") || m.equals("HEAD"))) send(ex, 200, new String(f[1], StandardCharsets.UTF_8), m.equals("HEAD") ? new byte[0] : f[0]);
            else send(ex, 404, "text/plain", State.utf8("not found"));
        }
    }

    // ---- H5 pages (h5_URL): activity / course sign-up and favourite, practice-base follow, news
    String h5(HttpExchange ex, String path) {
        String rest = path.replaceFirst("^/h5/?", "");
        String[] seg = rest.split("/");
        String title = rest.isEmpty() ? "首页" : rest, html = "", actions = "";
        synchronized (st) {
            JsonObject a = seg.length == 2 ? st.find("activities", "id", seg[1]) : null;
            if (a != null && (seg[0].equals("activity") || seg[0].equals("course"))) {
                int t = State.i(a, "acttype");
                title = State.s(a, "topic");
                html = "<p>" + State.s(a, "startdate") + " 至 " + State.s(a, "enddate") + "</p><p>" + State.s(a, "address") + "</p><p>已报名 " + State.s(a, "signednum") + " 人</p>";
                actions = btn("报名", "user/join", "POST", "{\"acttype\":" + t + ",\"id\":\"" + seg[1] + "\"}")
                        + btn("收藏", "user/collect", "POST", "{\"collecttype\":" + t + ",\"refno\":\"" + seg[1] + "\"}");
            } else if (seg[0].equals("position") && seg.length == 2 && st.find("bases", "id", seg[1]) != null) {
                title = State.s(st.find("bases", "id", seg[1]), "pracname");
                actions = btn("关注", "user/collect", "POST", "{\"collecttype\":6,\"refno\":\"" + seg[1] + "\"}");
            } else if (seg[0].equals("news") && seg.length >= 2 && st.find("articles", "id", seg[seg.length - 1]) != null) {
                JsonObject n = st.find("articles", "id", seg[seg.length - 1]);
                title = State.s(n, "title");
                html = State.s(n, "content");
            }
        }
        return "<!doctype html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width'><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + html + actions + "<p id=r></p><script>function go(p,m,b){fetch('/api/'+p,{method:m,credentials:'include',"
                + "headers:{'Content-Type':'application/json'},body:b}).then(function(x){return x.status==403?{msg:'请先登录'}:x.json()}).then(function(j){document.getElementById('r').textContent=j.msg})}</script></body></html>";
    }

    static String btn(String label, String path, String m, String body) {
        return "<button onclick='go(\"" + path + "\",\"" + m + "\"," + esc(State.GSON.toJson(body)) + ")'>" + label + "</button> ";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;"); }
}
