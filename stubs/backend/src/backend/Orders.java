// Stand-in for the app's REST backend, for running and testing the app (not production code).
// Orders: projects (shows, exhibitions), sessions, ticket tiers and seat maps; pre-order tokens and
// the sign check; orders with stock, per-person limits and seat holds through their states
// (50 unpaid, 300 paid, 200 cancelled, 250 timed out, 400 refunded); wallet tickets; exhibition
// reservations. The order lifecycle here also serves venue bookings (ordertype 3, see Venues).
package backend;

import com.google.gson.*;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import static backend.State.*;

final class Orders {
    static final long PAY_MS = Long.getLong("bayarea.payTimeoutMs", 15 * 60_000), TOKEN_MS = 10 * 60_000;
    static final String SALT = System.getProperty("bayarea.signSalt", "YOUR_SIGN_SALT"); // as the app's OnlinePayUtils

    // ---- projects
    static int runstatus(JsonObject p) {
        long now = nowSecs(), rush = secs(s(p, "rushbuytime")), end = secs(s(p, "endtime"));
        return rush > 0 && now < rush ? 301 : end > 0 && now >= end ? 303 : 302;
    }

    static List<JsonObject> perfsOf(JsonObject p) {
        List<JsonObject> l = objs(p.getAsJsonArray("performances"));
        l.sort(Comparator.comparing(x -> s(x, "date") + s(x, "starttime")));
        return l;
    }

    static JsonObject show(State st, JsonObject p) {
        JsonObject x = p.deepCopy();
        int rs = runstatus(p);
        long stock = 0;
        double min = Double.MAX_VALUE;
        List<JsonObject> pfs = perfsOf(p);
        for (JsonObject pf : pfs) for (JsonObject t : objs(pf.getAsJsonArray("tickets"))) {
            stock += i(t, "totalnum") - i(t, "salednum");
            min = Math.min(min, d(t, "cashprice"));
        }
        x.addProperty("runstatus", rs);
        x.addProperty("countdown", rs == 302 && !s(p, "endtime").isEmpty() ? secs(s(p, "endtime")) - nowSecs() : 0);
        x.addProperty("stock", stock);
        if (min != Double.MAX_VALUE) x.addProperty("startprice", min);
        if (!pfs.isEmpty()) x.addProperty("formattime", (s(pfs.get(0), "date") + (pfs.size() > 1 ? " 至 " + s(pfs.get(pfs.size() - 1), "date") : "")).replace('-', '.'));
        x.addProperty("sharelink", st.base + "/h5/project/" + s(p, "xid"));
        return shape("Show", x);
    }

    static boolean flagOk(Integer want, JsonObject p, String field) { return want == null || want <= 0 || i(p, field) == want; }

    static Object projects(Req r) {
        Integer ext = r.flag("extype"), pt = r.flag("projecttype"), tt = r.flag("topictype"), rs = r.flag("runstatus"), days = r.flag("days");
        Integer top = r.flag("istop"), rush = r.flag("isrushbuy"), rec = r.flag("isrecommend", "isRecommend"), hot = r.flag("ishot", "isHot");
        String name = r.q("name").isEmpty() ? r.q("word") : r.q("name"), topic = r.q("topicid"), date = r.q("date");
        LocalDate t0 = LocalDate.now();
        String from = date.isEmpty() ? t0.toString() : date;
        String to = !date.isEmpty() ? date : r.q("datetype").equals("week") ? t0.plusDays(6).toString()
                : r.q("datetype").equals("month") ? t0.plusDays(29).toString() : days != null && days > 0 ? t0.plusDays(days - 1).toString() : null;
        List<JsonObject> l = where(r.st.list("projects"), p -> flagOk(ext, p, "extype") && flagOk(pt, p, "projecttype")
                && flagOk(tt, p, "topictype") && flagOk(top, p, "istop") && flagOk(rush, p, "isrushbuy") && flagOk(rec, p, "isrecommend")
                && flagOk(hot, p, "ishot") && (rs == null || runstatus(p) == rs) && (topic.isEmpty() || s(p, "topicid").equals(topic))
                && (name.isEmpty() || (s(p, "name") + s(p, "extname") + s(p, "address") + s(p, "tagnames")).contains(name))
                && (to == null || perfsOf(p).stream().anyMatch(f -> s(f, "date").compareTo(from) >= 0 && s(f, "date").compareTo(to) <= 0)));
        return r.page(l, p -> show(r.st, p));
    }

    static Object rushbuy(Req r) {
        Integer tt = r.flag("topictype"), rec = r.flag("isrecommend", "isRecommend");
        boolean all = r.qi("isall", 1) == 1;
        return r.page(where(r.st.list("projects"), p -> i(p, "isrushbuy") == 1 && flagOk(tt, p, "topictype")
                && flagOk(rec, p, "isrecommend") && (all || runstatus(p) == 302)), p -> show(r.st, p));
    }

    static Object project(Req r) { return show(r.st, r.st.need("projects", "xid", r.p("xid"), "项目不存在或已下架")); }

    static Object performances(Req r) {
        JsonObject p = r.st.need("projects", "xid", r.q("projectid"), "项目不存在或已下架");
        int rs = runstatus(p);
        return r.page(where(perfsOf(p), f -> s(f, "date").compareTo(today()) >= 0), f -> {
            JsonObject x = f.deepCopy();
            x.addProperty("runstatus", rs);
            x.addProperty("isEnable", rs == 302);
            x.addProperty("rushbuytime", s(p, "rushbuytime"));
            return shape("Performance", x);
        });
    }

    static Object tickets(Req r) {
        JsonObject pf = r.st.perfs.get(r.q("performanceid"));
        if (pf == null) throw fail("场次不存在");
        return r.page(objs(pf.getAsJsonArray("tickets")), t -> {
            JsonObject x = t.deepCopy();
            int left = i(t, "totalnum") - i(t, "salednum");
            x.addProperty("stockdesc", left <= 0 ? "已售罄" : left <= 10 ? "仅剩" + left + "张" : "余票充足");
            return shape("TicketType", x);
        });
    }

    /** Seat ids are tier-row-col; a tier's "seats" is [rows, cols]. */
    static Object seats(Req r) {
        JsonObject t = r.st.tiers.get(r.q("ticketid"));
        if (t == null || !t.has("seats") || (!r.q("performanceid").isEmpty() && !s(t, "performanceid").equals(r.q("performanceid"))))
            throw fail("该票档无座位图");
        int rows = t.getAsJsonArray("seats").get(0).getAsInt(), cols = t.getAsJsonArray("seats").get(1).getAsInt();
        JsonArray l = new JsonArray();
        for (int y = 1; y <= rows; y++) for (int x = 1; x <= cols; x++) {
            String id = s(t, "xid") + "-" + y + "-" + x;
            l.add(shape("Seat", o("unitPrice", d(t, "cashprice"), "x", x, "y", y, "status", r.st.seatHold.containsKey(id) ? 100 : 10,
                    "name", y + "排" + x + "座", "seatid", id, "areaname", s(t, "ticketname"))));
        }
        return o("list", l, "maxx", cols, "maxy", rows);
    }

    // ---- pre-order token and sign: sign = Base64(SALT + tokenstr)
    static Object token(Req r, String kind, String projectid, String perf) {
        String tok = hex(16);
        r.st.tokens.put(tok, o("kind", kind, "owner", s(r.me(), "mobile"), "projectid", projectid, "perf", perf, "at", ms()));
        return shape("SignInfo", o("tokenstr", tok, "timestamp", ms()));
    }

    static void useToken(Req r, String kind, String projectid, String perf) {
        String tok = r.b("tokenstr");
        JsonObject t = r.st.tokens.remove(tok);
        if (t == null || !s(t, "kind").equals(kind) || !s(t, "owner").equals(s(r.me(), "mobile")) || !s(t, "projectid").equals(projectid)
                || !s(t, "perf").equals(perf) || ms() - (long) d(t, "at") > TOKEN_MS) throw fail("订单已失效，请返回重新提交");
        if (!Base64.getEncoder().encodeToString(utf8(SALT + tok)).equals(r.b("sign"))) throw fail("订单签名校验失败");
    }

    static Object ready(Req r) {
        JsonObject p = r.st.need("projects", "xid", r.b("projectid"), "项目不存在或已下架"), pf = r.st.perfs.get(r.b("performanceid"));
        if (pf == null || !s(pf, "projectid").equals(s(p, "xid"))) throw fail("场次不存在");
        if (runstatus(p) != 302) throw fail(runstatus(p) == 301 ? "尚未开始售票" : "售票已结束");
        return token(r, "order", s(p, "xid"), s(pf, "xid"));
    }

    static Object create(Req r) {
        JsonObject u = r.me();
        String pid = r.b("projectid"), pfid = r.b("performanceid"), me = s(u, "mobile");
        useToken(r, "order", pid, pfid);
        Users.gate(u);
        JsonObject p = r.st.need("projects", "xid", pid, "项目不存在或已下架"), pf = r.st.perfs.get(pfid);
        if (runstatus(p) != 302) throw fail(runstatus(p) == 301 ? "尚未开始售票" : "售票已结束");
        if (s(pf, "date").compareTo(today()) < 0) throw fail("该场次已结束");
        JsonArray req = r.body.has("tickets") && r.body.get("tickets").isJsonArray() ? r.body.getAsJsonArray("tickets") : new JsonArray();
        if (req.size() == 0) throw fail("请选择票档");
        JsonArray lines = new JsonArray();
        Map<String, Integer> qty = new LinkedHashMap<>();
        Set<String> seats = new HashSet<>();
        double total = 0;
        for (JsonObject t : objs(req)) {
            JsonObject tier = r.st.tiers.get(s(t, "ticketid"));
            if (tier == null || !s(tier, "performanceid").equals(pfid)) throw fail("票档不存在");
            String seat = s(t, "seatid").isEmpty() ? s(t, "performanceticketseatid") : s(t, "seatid");
            int n = Math.max(1, Math.max(i(t, "buynum"), i(t, "ticketcount")));
            if (tier.has("seats")) {
                String[] rc = seat.startsWith(s(tier, "xid") + "-") ? seat.substring(s(tier, "xid").length() + 1).split("-") : new String[0];
                JsonArray g = tier.getAsJsonArray("seats");
                if (rc.length != 2 || !rc[0].matches("\\d+") || !rc[1].matches("\\d+") || Integer.parseInt(rc[0]) < 1 || Integer.parseInt(rc[0]) > g.get(0).getAsInt()
                        || Integer.parseInt(rc[1]) < 1 || Integer.parseInt(rc[1]) > g.get(1).getAsInt()) throw fail("请选择有效的座位");
                if (r.st.seatHold.containsKey(seat) || !seats.add(seat)) throw fail("座位已被占用，请重新选择");
                n = 1;
            } else seat = "";
            qty.merge(s(tier, "xid"), n, Integer::sum);
            lines.add(o("ticketid", s(tier, "xid"), "seatid", seat, "qty", n));
            total += n * d(tier, "cashprice");
        }
        for (Map.Entry<String, Integer> e : qty.entrySet()) {
            JsonObject tier = r.st.tiers.get(e.getKey());
            if (e.getValue() > i(tier, "totalnum") - i(tier, "salednum")) throw fail(s(tier, "ticketname") + "余票不足");
            int limit = i(tier, "limitnum"), had = 0;
            for (JsonObject o : r.st.orders)
                if (s(o, "owner").equals(me) && (i(o, "status") == 50 || i(o, "status") == 300))
                    for (JsonObject l : objs(o.getAsJsonArray("lines"))) if (s(l, "ticketid").equals(e.getKey())) had += i(l, "qty");
            if (limit > 0 && had + e.getValue() > limit) throw fail("每人限购" + limit + "张，您已购买" + had + "张");
        }
        int n = qty.values().stream().mapToInt(Integer::intValue).sum();
        JsonObject first = r.st.tiers.get(qty.keySet().iterator().next());
        String seatNames = seats.isEmpty() ? "" : " " + String.join(" ", seats.stream().map(Orders::seatName).sorted().toList());
        JsonObject ord = o("owner", me, "uid", i(u, "uid"), "orderno", orderNo(), "ordertype", 1, "status", 50, "ordertime", nowS(),
                "orderdate", today(), "scenetime", s(pf, "date") + " " + s(pf, "starttime"), "unitprice", d(first, "cashprice"), "buynum", n,
                "totalprice", total, "goodsid", pid, "goodsname", s(p, "name"), "goodsattr", s(first, "ticketname") + seatNames,
                "goodsdetail", s(pf, "name"), "convertattention", s(p, "convertattention"), "tag", s(p, "tag"), "goodspic", s(p, "smallimgurl"),
                "sceneaddress", s(p, "address"), "truename", r.b("truename").isEmpty() ? s(u, "truename") : r.b("truename"),
                "mobile", r.b("mobile").isEmpty() ? me : r.b("mobile"), "converttype", i(p, "converttype"), "deadline", ms() + PAY_MS,
                "date", s(pf, "date"), "refundable", i(p, "refundable"), "lines", lines);
        for (JsonObject l : objs(lines)) {
            inc(r.st.tiers.get(s(l, "ticketid")), "salednum", i(l, "qty"));
            if (!s(l, "seatid").isEmpty()) r.st.seatHold.put(s(l, "seatid"), s(ord, "orderno"));
        }
        r.st.orders.add(ord);
        if (total == 0) paid(r.st, ord);
        return payInfo(ord, s(p, "rushmemo"));
    }

    static String seatName(String id) {
        String[] p = id.split("-");
        return p[p.length - 2] + "排" + p[p.length - 1] + "座";
    }

    /** Pay parameters for the client's WeChat PayReq (a stand-in prepay; nothing is charged). */
    static JsonObject payInfo(JsonObject ord, String memo) {
        JsonObject x = o("orderno", s(ord, "orderno"), "totalprice", d(ord, "totalprice"), "ordertime", s(ord, "ordertime"),
                "appid", "YOUR_WECHAT_APP_ID", "mchid", "1900000109", "prepayid", "wx" + hex(14), "noncestr", hex(16),
                "timestamp", String.valueOf(nowSecs()), "signtype", "MD5",
                "memo", i(ord, "status") == 300 ? (memo.isEmpty() ? "领取成功，请在票夹中查看" : memo) : "请在15分钟内完成支付");
        try {
            // The sign is an uppercase MD5 of these six fields alone, whereas WeChat Pay's MD5
            // signing appends "&key=" and the merchant's API key to this string before hashing;
            // the prepayid above is also random rather than issued by WeChat Pay, so these pay
            // parameters do not pass a real WeChat Pay check.
            String str = "appid=" + s(x, "appid") + "&noncestr=" + s(x, "noncestr") + "&package=Sign=WXPay&partnerid=" + s(x, "mchid")
                    + "&prepayid=" + s(x, "prepayid") + "&timestamp=" + s(x, "timestamp");
            x.addProperty("sign", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(utf8(str))));
        } catch (Exception e) { throw new IllegalStateException(e); }
        return shape("WXPayInfo", x);
    }

    static JsonObject out(JsonObject ord) {
        JsonObject x = ord.deepCopy();
        x.addProperty("countdown", i(ord, "status") == 50 ? Math.max(0, ((long) d(ord, "deadline") - ms()) / 1000) : 0);
        x.addProperty("iscanrefund", i(ord, "status") == 300 && refundable(ord) ? 1 : 0);
        x.addProperty("scenestatus", s(ord, "date").compareTo(today()) < 0 ? 200 : 100);
        return shape("Order", x);
    }

    static boolean refundable(JsonObject ord) { return i(ord, "refundable") == 1 && s(ord, "date").compareTo(today()) >= 0; }

    static JsonObject mineOrder(Req r) {
        JsonObject o = first(r.st.orders, x -> s(x, "orderno").equals(r.p("no")) && s(x, "owner").equals(s(r.me(), "mobile")));
        if (o == null) throw fail("订单不存在");
        return o;
    }

    static Object orders(Req r) {
        Integer st = r.flag("status");
        return r.page(where(r.st.mine(r.st.orders, r.me()), o -> st == null || i(o, "status") == st), Orders::out);
    }

    static Object order(Req r) { return out(mineOrder(r)); }

    static Object paySign(Req r) {
        JsonObject o = mineOrder(r);
        if (i(o, "status") != 50) throw fail("订单状态已变更，无需支付");
        return payInfo(o, "");
    }

    static Object confirm(Req r) {
        JsonObject o = mineOrder(r);
        if (i(o, "status") == 50) paid(r.st, o);
        else if (i(o, "status") != 300) throw fail(i(o, "status") == 250 ? "订单已超时取消" : "订单已取消");
        return out(o);
    }

    static Object cancel(Req r) {
        JsonObject o = mineOrder(r);
        if (i(o, "status") != 50) throw fail("只能取消待支付的订单");
        close(r.st, o, 200, "用户取消订单");
        return "订单已取消";
    }

    static Object refund(Req r) {
        JsonObject o = mineOrder(r);
        if (i(o, "status") != 300 || !refundable(o)) throw fail("该订单不支持退款");
        List<JsonObject> issued = where(i(o, "ordertype") == 3 ? r.st.booked : r.st.wallet, w -> s(w, "orderno").equals(s(o, "orderno")));
        if (issued.stream().anyMatch(w -> i(w, "status") == 200)) throw fail("票券已使用，无法退款");
        for (JsonObject w : issued) w.addProperty("status", 150);
        close(r.st, o, 400, "用户申请退款，已原路退回");
        return "退款成功";
    }

    /** Paid: tickets go to the wallet, venue cells to the booked sessions. */
    static void paid(State st, JsonObject o) {
        o.addProperty("status", 300);
        o.addProperty("paytime", nowS());
        if (i(o, "ordertype") == 3) { Venues.issue(st, o); return; }
        JsonObject p = st.find("projects", "xid", s(o, "goodsid"));
        for (JsonObject l : objs(o.getAsJsonArray("lines"))) {
            JsonObject t = st.tiers.get(s(l, "ticketid")), pf = st.perfs.get(s(t, "performanceid"));
            for (int k = 0; k < i(l, "qty"); k++)
                st.wallet.add(o("owner", s(o, "owner"), "xid", st.id("w"), "checkcode", digits(12), "orderno", s(o, "orderno"), "ordertype", 1,
                        "status", 100, "projectname", s(p, "name"), "performanceid", s(pf, "xid"), "performancename", s(pf, "name"),
                        "performancedesc", s(pf, "date") + " " + s(pf, "starttime"), "ticketid", s(t, "xid"), "ticketname", s(t, "ticketname"),
                        "seatid", s(l, "seatid"), "seatnum", s(l, "seatid").isEmpty() ? "" : seatName(s(l, "seatid")), "extname", s(p, "extname"),
                        "extaddress", s(p, "address"), "extid", s(p, "xid"), "converttype", i(p, "converttype"), "convertaddress", s(p, "convertaddress"),
                        "converttime", s(p, "converttime"), "convertattention", s(p, "convertattention"), "enteraddress", s(p, "address"),
                        "entertime", s(pf, "date") + " " + s(pf, "starttime"), "smallimgurl", s(p, "smallimgurl"), "location", s(p, "location"),
                        "tag", s(p, "tag"), "truename", s(o, "truename"), "mobile", s(o, "mobile"), "warmtips", s(p, "attention"), "date", s(pf, "date")));
        }
    }

    /** Cancel / time-out / refund: release the held stock, seats, cells and coupons. */
    static void close(State st, JsonObject o, int status, String memo) {
        o.addProperty("status", status);
        o.addProperty("cancelmemo", memo);
        o.addProperty("canceltime", nowS());
        if (i(o, "ordertype") == 3) { Venues.release(st, o); return; }
        for (JsonObject l : objs(o.getAsJsonArray("lines"))) {
            inc(st.tiers.get(s(l, "ticketid")), "salednum", -i(l, "qty"));
            st.seatHold.remove(s(l, "seatid"), s(o, "orderno"));
        }
    }

    /** Run before every call: unpaid orders time out, coupons and tickets expire, visits finish. */
    static void sweep(State st) {
        for (JsonObject o : st.orders)
            if (i(o, "status") == 50 && ms() > (long) d(o, "deadline")) close(st, o, 250, "超时未支付，订单已自动取消");
        for (JsonObject c : st.userCoupons)
            if (i(c, "status") == 100 && secs(s(c, "validtime")) < nowSecs()) c.addProperty("status", 180);
        for (List<JsonObject> l : List.of(st.wallet, st.booked))
            for (JsonObject w : l) if (i(w, "status") == 100 && s(w, "date").compareTo(today()) < 0) w.addProperty("status", 150);
        for (JsonObject v : st.reservations)                       // no check-in happened: expired
            if (i(v, "status") == 100 && secs(s(v, "end")) <= nowSecs()) v.addProperty("status", 180);
        st.tokens.values().removeIf(t -> ms() - (long) d(t, "at") > TOKEN_MS);
    }

    // ---- exhibition reservations (free, by date and time slot; tiers of a projecttype 2 project)
    static Object subscribe(Req r) {
        JsonObject u = r.me(), t = r.st.tiers.get(r.b("ticketid"));
        if (t == null && Venues.vp(r.st, r.b("ticketid").split("_")[0]) != null) return Venues.reserve(r);
        if (t == null) throw fail("预约时段不存在");
        JsonObject pf = r.st.perfs.get(s(t, "performanceid")), p = r.st.find("projects", "xid", s(t, "projectid"));
        if (i(p, "projecttype") != 2) throw fail("该项目无需预约");
        if (i(u, "ischeckidcard") != 1) throw fail("请先完成实名认证");
        if (s(pf, "date").compareTo(today()) < 0 || runstatus(p) == 303) throw fail("该日期已不可预约");
        if (first(r.st.reservations, v -> s(v, "owner").equals(s(u, "mobile")) && s(v, "ticketid").equals(s(t, "xid")) && i(v, "status") == 100) != null)
            throw fail("您已预约该时段，请勿重复预约");
        if (i(t, "totalnum") - i(t, "salednum") <= 0) throw fail("该时段已约满，请选择其他时段");
        String[] se = s(t, "ticketname").matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d") ? s(t, "ticketname").split("-") : new String[]{"00:00", "23:59"};
        if (secs(s(pf, "date") + " " + se[1] + ":00") <= nowSecs()) throw fail("该时段已结束，请选择其他时段");
        inc(t, "salednum", 1);
        JsonObject v = o("start", s(pf, "date") + " " + se[0] + ":00", "end", s(pf, "date") + " " + se[1] + ":00", "owner", s(u, "mobile"), "uid", i(u, "uid"), "orderno", "Y" + orderNo(), "ordertype", 2, "status", 100,
                "ordertime", nowS(), "orderdate", today(), "scenetime", s(pf, "date") + " " + s(t, "ticketname"), "goodsid", s(p, "xid"),
                "goodsname", s(p, "name"), "goodsattr", s(t, "ticketname"), "goodsdetail", s(pf, "name"), "goodspic", s(p, "smallimgurl"),
                "sceneaddress", s(p, "address"), "convertattention", s(p, "convertattention"), "memo", s(p, "memo"), "tag", s(p, "tag"),
                "truename", s(u, "truename"), "mobile", s(u, "mobile"), "buynum", 1, "converttype", i(p, "converttype"),
                "ticketid", s(t, "xid"), "date", s(pf, "date"));
        r.st.reservations.add(v);
        return res(v);
    }

    static JsonObject mineRes(Req r) {
        JsonObject v = first(r.st.reservations, x -> s(x, "orderno").equals(r.p("no")) && s(x, "owner").equals(s(r.me(), "mobile")));
        if (v == null) throw fail("预约记录不存在");
        return v;
    }

    /** scenestatus: 100 not started (countdown = seconds to the slot), 110 started, 150 cancelled, 180 expired. */
    static JsonObject res(JsonObject v) {
        JsonObject x = v.deepCopy();
        long now = nowSecs(), start = secs(s(v, "start"));
        int st = i(v, "status") != 100 ? i(v, "status") : now < start ? 100 : 110;
        x.addProperty("scenestatus", st);
        x.addProperty("countdown", st == 100 ? start - now : 0);
        return shape("Order", x);
    }

    static Object reservations(Req r) {
        int sc = r.qi("scenestatus", -1);
        return r.page(where(r.st.mine(r.st.reservations, r.me()), v -> { int x = i(res(v), "scenestatus");   // 100 upcoming, 200 over
            return sc == -1 || (sc == 100 ? x < 150 : sc == 200 ? x >= 180 : x == sc); }), Orders::res);
    }

    static Object reservation(Req r) { return res(mineRes(r)); }

    static Object unsubscribe(Req r) {
        JsonObject v = mineRes(r);
        if (i(v, "status") != 100 || secs(s(v, "start")) <= nowSecs()) throw fail("当前预约不可取消");
        v.addProperty("status", 150);
        v.addProperty("canceltime", nowS());
        v.addProperty("cancelmemo", "用户取消预约");
        if (r.st.tiers.containsKey(s(v, "ticketid"))) inc(r.st.tiers.get(s(v, "ticketid")), "salednum", -1);
        else r.st.cellHold.remove(s(v, "ticketid"), s(v, "orderno"));
        return "预约已取消";
    }
}
