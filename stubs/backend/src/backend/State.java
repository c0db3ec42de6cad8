// Stand-in for the app's REST backend, for running and testing the app (not production code).
// State: everything the server knows, in memory, seeded from data.json; plus the shared JSON, time,
// model-shape and paging helpers that every handler uses.
package backend;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;

final class State {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RND = new SecureRandom();

    final String base;                       // http://127.0.0.1:port, what "@/" in data.json becomes
    final JsonObject seed;                   // the collections of data.json
    final Map<String, JsonObject> users = new LinkedHashMap<>();    // by mobile
    final Map<String, String> sessions = new HashMap<>();           // sid -> mobile
    final Map<String, long[]> sms = new HashMap<>();                // mobile -> {code, sentAt, tries}
    final Map<String, JsonObject> tokens = new HashMap<>();         // pre-order tokens
    final Map<String, String> seatHold = new HashMap<>(), cellHold = new HashMap<>(); // id -> orderno
    final Map<String, JsonObject> perfs = new HashMap<>(), tiers = new HashMap<>();
    final Set<String> awarded = new HashSet<>();                    // points given: user|action|refno|day
    final Map<String, byte[][]> files = new HashMap<>();            // uploaded objects: path -> {bytes, type}
    final List<JsonObject> collects = new ArrayList<>(), joins = new ArrayList<>(), comments = new ArrayList<>(),
            orders = new ArrayList<>(), reservations = new ArrayList<>(), wallet = new ArrayList<>(),
            booked = new ArrayList<>(), userCoupons = new ArrayList<>();
    int seq = 1000;

    State(String json, String base) {
        this.base = base;
        seed = new JsonParser().parse(relativeTimes(json.replace("@/", base + "/"))).getAsJsonObject();
        for (JsonObject u : list("users")) users.put(s(u, "mobile"), u);
        for (JsonObject r : list("collects")) collects.add(r);
        for (JsonObject r : list("joins")) joins.add(r);
        for (JsonObject r : list("comments")) comments.add(r);
        for (JsonObject p : list("projects")) {                    // expand tiers per performance
            for (JsonObject pf : objs(p.getAsJsonArray("performances"))) {
                String px = s(pf, "xid");
                pf.addProperty("projectid", s(p, "xid"));
                pf.addProperty("performanceid", px);
                JsonArray ts = new JsonArray();
                for (JsonObject t0 : objs(p.getAsJsonArray("tiers"))) {
                    JsonObject t = t0.deepCopy();
                    String tx = px + s(t0, "key");
                    t.addProperty("xid", tx);
                    t.addProperty("projectid", s(p, "xid"));
                    t.addProperty("performanceid", px);
                    JsonArray g = t.getAsJsonArray("seats");
                    if (g != null) {
                        t.addProperty("totalnum", g.get(0).getAsInt() * g.get(1).getAsInt());
                        for (int k = 1; k <= i(t, "salednum"); k++) seatHold.put(tx + "-1-" + k, "seed");
                    }
                    ts.add(t);
                    tiers.put(tx, t);
                }
                pf.add("tickets", ts);
                perfs.put(px, pf);
            }
        }
    }

    /** "d+3", "d-1 19:30" and "h+5" in data.json become dates/times relative to the start. */
    static String relativeTimes(String json) {
        Matcher m = Pattern.compile("\"([dh])([+-]\\d+)(?: (\\d\\d:\\d\\d))?\"").matcher(json);
        StringBuilder sb = new StringBuilder();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            String v = m.group(1).equals("h") ? now.withMinute(0).plusHours(n).format(DT)
                    : m.group(3) == null ? LocalDate.now().plusDays(n).toString()
                    : LocalDate.now().plusDays(n) + " " + m.group(3) + ":00";
            m.appendReplacement(sb, "\"" + v + "\"");
        }
        return m.appendTail(sb).toString();
    }

    // ---- collections and lookups
    List<JsonObject> list(String name) {
        JsonArray a = seed.getAsJsonArray(name);
        return a == null ? new ArrayList<>() : objs(a);
    }
    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }
    JsonObject find(String coll, String key, String val) {
        for (JsonObject o : list(coll)) if (s(o, key).equals(val)) return o;
        return null;
    }
    JsonObject need(String coll, String key, String val, String msg) {
        JsonObject o = find(coll, key, val);
        if (o == null) throw fail(msg);
        return o;
    }
    static <T> List<T> where(Collection<T> c, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : c) if (p.test(t)) l.add(t);
        return l;
    }
    static JsonObject first(Collection<JsonObject> c, Predicate<JsonObject> p) {
        for (JsonObject o : c) if (p.test(o)) return o;
        return null;
    }
    boolean has(JsonObject u, int type, String refno) {
        return u != null && first(collects, c -> s(c, "owner").equals(s(u, "mobile")) && i(c, "type") == type && s(c, "refno").equals(refno)) != null;
    }
    List<JsonObject> mine(List<JsonObject> l, JsonObject u) {
        List<JsonObject> r = where(l, o -> s(o, "owner").equals(s(u, "mobile")));
        Collections.reverse(r);                                    // newest first
        return r;
    }

    // ---- JSON helpers
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static int i(JsonObject o, String k) { return (int) d(o, k); }
    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }
    static void put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement e) o.add(k, e);
        else if (v instanceof Number n) o.addProperty(k, n);
        else if (v instanceof Boolean b) o.addProperty(k, b);
        else o.add(k, v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
    }
    static void inc(JsonObject o, String k, int by) { o.addProperty(k, i(o, k) + by); }
    static boolean contains(JsonArray a, String v) {
        if (a != null) for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    // ---- model shapes: every field of the app's model, "" / 0 / false / [] when unknown
    static final Map<String, String[]> MODELS = new HashMap<>();
    static void model(String name, String fields) { MODELS.put(name, fields.trim().split("\\s+")); }
    static {
        model("UserInfo", "headpic nickname voluneteerno ischeckvoluneteer:i totalservertime:d yearservertime:d joinactnums:i points mobile idcardnum ischeckidcard:i truename partymemberflag:i sex:i szvoluneteerno ischeckszvoluneteer:i depid:i violatenum:i forbiddate regtime isckheadpic:i iscknickname:i");
        model("Content", "author ch content coverurl desc id linkurl link media mediapk mediapicurl pubdate statusdate title type:i videourl videotl votenum:i discount:i isvote:i isfocus:i iscollect:i postion:i checkBoxVisible:b isCheck:t visitnum:i");
        model("Comment", "refno title content type:i headpic nickname addtime");
        model("Category", "channel sortid:i zxtype:i isCheck:b ptype:i");
        model("Media", "mediapk media mediapicurl isfocus:i");
        model("Topic", "title topicpk");
        model("Subject", "title bannerpicurl content list:Topic");
        model("FindBanner", "xid title name postion:i channel picurl link type:i sortnum:i");
        String show = "extname converttype:i endtime extype:i isseat:i istop:i issubscribe:i topictype:i link memo rushmemo name runstatus:i sellmark smallimgurl playbillimgurl startprice:d startpriceunit starttime formattime distance tagnames:a tag topicimgurl xid convertattention timememo attention prodesc address location projecttype:i isrushbuy:i rushbuytime countdown:i stock:i sharelink sharedesc isCheck:b";
        model("Show", show);
        model("GYM", show + " businesstime trafficdec telphone servicetags:a services:a reservelist:GYMProject trafficmemo");
        model("Performance", "date endtime name desc projectid mapid performanceid placeid starttime xid isCheck:b isSelect:b isEnable:t runstatus:i rushbuytime");
        model("TicketType", "canwaitingnum:i cashprice:d performanceid preferential projectid salednum:i ticketname tickettype:i totalnum:i limitnum:i unitprice:d xid waitingnum:i totalwaitingnum:i stockdesc isCheck:b");
        model("Seat", "unitPrice:d y:i x:i status:i name seatid areaname");
        model("ThemeActivities", "address bannerpic playbillpic coverpic endtime extype:i link list:Show memo name starttime xid");
        model("GYMCategory", "logo attrs name");
        model("GYMService", "name logo");
        model("GYMProject", "xid extid addtime attention channel checkednum:i extname lasttime name refundrulenum:i salednum:i smallimgurl sortnum:i status:i totalnum:i isCheck:b");
        model("GYMDate", "date holdnum:i stocknum:i projectid isCheck:b isEnable:t isSelect:b");
        model("GYMType", "iscanrefund:i iscoupon:i maxunitprice:d minunitprice:d name placetype:i paytype:i projectid stocknum:i");
        model("GymSeat", "cashprice:i holdnum:i placeid salednum:i timeid ruleid timeName placeName stockdesc status:i iscoupon:i couponxid unitprice:d xid isCheck:b isEn:b");
        model("Placelist", "name xid couponxid placetype:i");
        model("Timelist", "name starttime endtime xid");
        model("GYMPerformance", "count:i list:GymSeat placelist:Placelist timelist:Timelist");
        model("Order", "uid:i orderdate orderno ordertype:i iscanrefund:i countdown:i ordertime scenetime unitprice:d buynum:i totalprice:d goodsattr goodsid goodsname goodsdetail memo convertattention tag goodspic sceneaddress scenestatus:i status:i truename mobile cancelmemo canceltime paytime converttype:i");
        model("Wallet", "checkcode checktime checkuid:i checkusername convertaddress extaddress extname convertattention converttime converttype:i extid mobile orderno ordertype:i performanceid performancename projectname tag seatid seatnum smallimgurl status:i ticketid ticketname truename performancedesc warmtips xid location isviolate:i enteraddress entertime isGroup:b");
        model("Sessions", "checkcode checktime checkuid:i checkusername convertaddress convertattention attention converttime converttype:i extid isviolate:i mobile orderno performanceid performancename projectname extname extaddress seatid seatnum placename smallimgurl status:i location tag ticketid ticketname truename warmtips xid isGroup:b");
        model("Coupon", "attention couponstarttime couponendtime coupontype:i couponxid isstart:i memo name usedesc couponname couponbackpic couponcolor rangestarttime:i countdown:i rule breakmemo totalnum:i salednum:i stocknum:i stockdesc validday:i xid starttime endtime runstatus:i formattime usememo violatememo isGroup:b");
        model("UserCoupon", "xid name couponxid projectid isviolate:i status:i cancelmemo validtime usedesc usetime orderno couponname couponbackpic couponcolor addtime attention usememo violatememo channel isCheck:b");
        model("Movable", "actpics address enddate id runstatus:i signednum:i startdate topic checkBoxVisible:b isCheck:t issignclose:i");
        model("Course", "actpics address enddate id runstatus:i signednum:i startdate topic");
        model("ActivePostion", "id pracname addresspic activitytotalnum:i");
        model("DepInfo", "acttotalnum:i actonnum:i acttotalmen:i acttotaljoinmen:i monthtotalactnum:i actpicslist:a");
        model("WXService", "link servericon servername servertype:i sortidx:i");
        model("AppVersionInfo", "createBy createTime deleted:b downloadurl description title forceupdate:i softupdate:i version id:i status type updateBy updateTime");
        model("UserActionResult", "actiontype:i actionname changepoint:i totalpoint:i");
        model("SignInfo", "tokenstr timestamp:i");
        model("WXPayInfo", "orderno totalprice:d ordertime appid mchid prepayid noncestr timestamp sign signtype memo");
        model("AliOSSSTS", "AccessKeyId AccessKeySecret SecurityToken Expiration Host Path Endpoint Bucket objectKey");
    }

    /** A copy of src holding exactly the model's fields, each with a non-null value. */
    static JsonObject shape(String model, JsonObject src) {
        JsonObject out = new JsonObject();
        for (String f : MODELS.get(model)) {
            int c = f.indexOf(':');
            String n = c < 0 ? f : f.substring(0, c), t = c < 0 ? "s" : f.substring(c + 1);
            JsonElement v = src.get(n);
            boolean none = v == null || v.isJsonNull();
            switch (t) {
                case "s" -> out.addProperty(n, s(src, n));
                case "i" -> out.addProperty(n, none ? 0 : (long) v.getAsDouble());
                case "d" -> out.addProperty(n, none ? 0.0 : v.getAsDouble());
                case "b", "t" -> out.addProperty(n, none ? t.equals("t") : v.getAsBoolean());
                case "a" -> out.add(n, none ? new JsonArray() : v);
                default -> {
                    JsonArray a = new JsonArray();
                    if (!none) for (JsonElement e : v.getAsJsonArray()) a.add(shape(t, e.getAsJsonObject()));
                    out.add(n, a);
                }
            }
        }
        return out;
    }

    // ---- users, ids, time
    JsonObject newUser(String mobile) {
        JsonObject u = o("uid", users.size() + 1, "mobile", mobile, "nickname", "用户" + mobile.substring(7),
                "headpic", base + "/img/avatar_200x200.png", "points", "0", "forbiddate", "30",
                "regtime", nowS(), "isckheadpic", 1, "iscknickname", 1);
        users.put(mobile, u);
        return u;
    }
    String id(String prefix) { return prefix + (++seq); }
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(RND.nextInt(10));
        return sb.toString();
    }
    static String orderNo() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + digits(4); }
    static String nowS() { return LocalDateTime.now().format(DT); }
    static String today() { return LocalDate.now().toString(); }
    static long ms() { return System.currentTimeMillis(); }
    /** Epoch seconds of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; 0 when empty. */
    static long secs(String t) {
        if (t.isEmpty()) return 0;
        LocalDateTime d = t.length() <= 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t, DT);
        return d.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
    static long nowSecs() { return ms() / 1000; }

    static RuntimeException fail(String msg) { return new Fail(1, msg); }
    @SuppressWarnings("serial") static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }
    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
