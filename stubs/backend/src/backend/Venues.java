// Stand-in for the app's REST backend, for running and testing the app (not production code).
// Venues: sports venues with tags, services and bookable projects; the date x field x time grid
// with cell holds; venue booking orders (paid, or one cell for a matching coupon); booked sessions;
// coupon campaigns with grab windows and stock, and the user's coupon records.
package backend;

import com.google.gson.*;
import java.time.*;
import java.util.*;
import static backend.State.*;

final class Venues {
    // ---- venues and their projects
    /** {venue, project} for a project xid, or a venue xid (its first project); null when unknown. */
    static JsonObject[] vp(State st, String id) {
        for (JsonObject g : st.list("venues")) {
            List<JsonObject> ps = objs(g.getAsJsonArray("projects"));
            if (s(g, "xid").equals(id) && !ps.isEmpty()) return new JsonObject[]{g, ps.get(0)};
            for (JsonObject p : ps) if (s(p, "xid").equals(id)) return new JsonObject[]{g, p};
        }
        return null;
    }

    static JsonObject[] needVp(State st, String id) {
        JsonObject[] vp = vp(st, id);
        if (vp == null) throw fail("场馆项目不存在");
        return vp;
    }

    static JsonObject project(State st, JsonObject g, JsonObject p) {
        JsonObject x = p.deepCopy();
        String pid = s(p, "xid");
        x.addProperty("extid", s(g, "xid"));
        x.addProperty("extname", s(g, "name"));
        x.addProperty("totalnum", p.getAsJsonArray("places").size() * p.getAsJsonArray("times").size() * days(p));
        x.addProperty("salednum", where(st.cellHold.keySet(), k -> k.startsWith(pid + "_")).size());
        return shape("GYMProject", x);
    }

    static JsonObject venue(State st, JsonObject g) {
        JsonObject x = g.deepCopy();
        JsonArray rl = new JsonArray();
        double min = Double.MAX_VALUE;
        for (JsonObject p : objs(g.getAsJsonArray("projects"))) {
            rl.add(project(st, g, p));
            for (JsonObject pl : objs(p.getAsJsonArray("places"))) if (i(pl, "paytype") != 1) min = Math.min(min, d(pl, "price"));
        }
        x.add("reservelist", rl);
        x.addProperty("startprice", min == Double.MAX_VALUE ? 0 : min);
        x.addProperty("sharelink", st.base + "/h5/exhibition/" + s(g, "xid"));
        return shape("GYM", x);
    }

    static Object venues(Req r) {
        Integer ext = r.flag("extype");
        String tag = r.q("tagname"), attr = r.q("tagattr"), name = r.q("name").isEmpty() ? r.q("word") : r.q("name");
        List<JsonObject> l = where(r.st.list("venues"), g -> (ext == null || ext <= 0 || i(g, "extype") == ext)
                && (tag.isEmpty() || contains(g.getAsJsonArray("tagnames"), tag))
                && (attr.isEmpty() || r.st.list("tags").stream().anyMatch(t -> s(t, "attrs").equals(attr) && contains(g.getAsJsonArray("tagnames"), s(t, "name"))))
                && (name.isEmpty() || (s(g, "name") + s(g, "address") + s(g, "tagnames")).contains(name)));
        return r.page(l, g -> venue(r.st, g));
    }

    static Object venue(Req r) { return venue(r.st, r.st.need("venues", "xid", r.p("xid"), "场馆不存在")); }

    static Object projects(Req r) {
        JsonObject g = r.st.need("venues", "xid", r.q("extid"), "场馆不存在");
        return r.page(objs(g.getAsJsonArray("projects")), p -> project(r.st, g, p));
    }

    // ---- the booking grid: cell id = project_yyyyMMdd_place_time
    static int days(JsonObject p) { return Math.max(7, i(p, "days")); }

    static void checkDate(JsonObject p, String date) {
        if (!date.matches("\\d{4}-\\d\\d-\\d\\d") || date.compareTo(today()) < 0 || date.compareTo(LocalDate.now().plusDays(days(p) - 1).toString()) > 0)
            throw fail("该日期不可预订");
    }

    static String cellId(JsonObject p, String date, JsonObject place, JsonObject time) {
        return s(p, "xid") + "_" + date.replace("-", "") + "_" + s(place, "xid") + "_" + s(time, "xid");
    }

    /** 200 free, 100 booked or held, 0 already started. */
    static int cellStatus(State st, JsonObject p, String date, JsonObject place, JsonObject time) {
        if (st.cellHold.containsKey(cellId(p, date, place, time))) return 100;
        return date.equals(today()) && s(time, "starttime").compareTo(LocalTime.now().toString().substring(0, 5)) <= 0 ? 0 : 200;
    }

    static List<JsonObject> places(JsonObject p, Integer paytype) {
        return where(objs(p.getAsJsonArray("places")), pl -> paytype == null || i(pl, "paytype") == paytype);
    }

    static int free(State st, JsonObject p, String date, Integer paytype) {
        int n = 0;
        for (JsonObject pl : places(p, paytype)) for (JsonObject t : objs(p.getAsJsonArray("times"))) if (cellStatus(st, p, date, pl, t) == 200) n++;
        return n;
    }

    static Object dates(Req r) {
        JsonObject p = needVp(r.st, r.q("projectid").isEmpty() ? r.q("extid") : r.q("projectid"))[1];
        List<JsonObject> l = new ArrayList<>();
        for (int k = 0; k < days(p); k++) {
            String date = LocalDate.now().plusDays(k).toString(), key = s(p, "xid") + "_" + date.replace("-", "") + "_";
            l.add(shape("GYMDate", o("date", date, "stocknum", free(r.st, p, date, null), "projectid", s(p, "xid"),
                    "holdnum", where(r.st.cellHold.keySet(), c -> c.startsWith(key)).size())));
        }
        return r.page(l, x -> x);
    }

    static Object types(Req r) {
        JsonObject p = needVp(r.st, r.q("projectid"))[1];
        String date = r.q("date");
        checkDate(p, date);
        return r.page(objs(p.getAsJsonArray("types")), t -> {
            DoubleSummaryStatistics ps = places(p, i(t, "paytype")).stream().mapToDouble(pl -> d(pl, "price")).summaryStatistics();
            JsonObject x = t.deepCopy();
            put(x, "projectid", s(p, "xid"));
            put(x, "stocknum", free(r.st, p, date, i(t, "paytype")));
            put(x, "minunitprice", ps.getCount() == 0 ? 0 : ps.getMin());
            put(x, "maxunitprice", ps.getCount() == 0 ? 0 : ps.getMax());
            return shape("GYMType", x);
        });
    }

    static Object grid(Req r) {
        JsonObject p = needVp(r.st, r.q("projectid"))[1];
        String date = r.q("date");
        checkDate(p, date);
        int paytype = r.qi("paytype", 1);
        JsonArray list = new JsonArray(), pls = new JsonArray(), tl = new JsonArray();
        List<JsonObject> times = objs(p.getAsJsonArray("times"));
        for (JsonObject t : times)
            tl.add(o("xid", s(t, "xid"), "starttime", s(t, "starttime"), "endtime", s(t, "endtime"), "name", s(t, "starttime") + "-" + s(t, "endtime")));
        for (JsonObject pl : places(p, paytype)) {
            pls.add(pl);
            for (JsonObject t : times) {
                int stt = cellStatus(r.st, p, date, pl, t);
                String id = cellId(p, date, pl, t), no = r.st.cellHold.get(id);
                JsonObject ord = no == null ? null : first(r.st.orders, o -> s(o, "orderno").equals(no));
                list.add(o("xid", id, "placeid", s(pl, "xid"), "timeid", s(t, "xid"), "placeName", s(pl, "name"), "timeName", s(t, "starttime") + "-" + s(t, "endtime"), "ruleid", "rule" + paytype, "status", stt,
                        "cashprice", (int) d(pl, "price"), "unitprice", d(pl, "price"), "iscoupon", paytype == 1 ? 1 : 0, "couponxid", s(pl, "couponxid"),
                        "holdnum", ord != null && i(ord, "status") == 50 ? 1 : 0, "salednum", ord != null && i(ord, "status") == 300 ? 1 : 0,
                        "stockdesc", stt == 200 ? "可预订" : stt == 100 ? "已预订" : "已过期"));
            }
        }
        return shape("GYMPerformance", o("count", list.size(), "list", list, "placelist", pls, "timelist", tl));
    }

    // ---- venue booking orders
    static Object ready(Req r) {
        JsonObject p = needVp(r.st, r.b("projectid"))[1];
        checkDate(p, r.b("date"));
        return Orders.token(r, "venue", s(p, "xid"), r.b("date"));
    }

    static Object create(Req r) {
        JsonObject u = r.me();
        String pid = r.b("projectid"), date = r.b("date"), me = s(u, "mobile");
        Orders.useToken(r, "venue", pid, date);
        Users.gate(u);
        JsonObject[] vp = needVp(r.st, pid);
        JsonObject g = vp[0], p = vp[1];
        checkDate(p, date);
        int paytype = r.bi("paytype") == 1 ? 1 : 2;
        JsonArray lines = new JsonArray();
        Set<String> ids = new HashSet<>();
        double total = 0;
        JsonArray sessions = r.body.has("reserveinfo") && r.body.get("reserveinfo").isJsonArray() ? r.body.getAsJsonArray("reserveinfo") : new JsonArray();
        for (JsonObject ses : objs(sessions)) for (JsonObject pi : objs(ses.getAsJsonArray("perinfo"))) {
            String cid = s(pi, "performanceid").isEmpty() ? s(pi, "priceid") : s(pi, "performanceid");
            String[] c = cid.split("_");
            boolean byId = c.length == 4 && c[0].equals(pid) && c[1].equals(date.replace("-", ""));
            String start = s(pi, "starttime").isEmpty() ? s(pi, "time1") : s(pi, "starttime"), end = s(pi, "endtime").isEmpty() ? s(pi, "time2") : s(pi, "endtime");
            JsonObject place = first(objs(p.getAsJsonArray("places")), x -> s(x, "xid").equals(byId ? c[2] : s(ses, "placeid")));
            JsonObject time = first(objs(p.getAsJsonArray("times")), x -> byId ? s(x, "xid").equals(c[3]) : s(x, "starttime").equals(start) && s(x, "endtime").equals(end));
            if (place == null || time == null) throw fail("所选场次不存在");
            if ((i(place, "paytype") == 1) != (paytype == 1)) throw fail("所选场地与支付方式不符");
            String id = cellId(p, date, place, time);
            if (cellStatus(r.st, p, date, place, time) != 200 || !ids.add(id)) throw fail("所选场次已被预订，请重新选择");
            total += d(place, "price");
            lines.add(o("cell", id, "placeid", s(place, "xid"), "placename", s(place, "name"), "time", s(time, "starttime") + "-" + s(time, "endtime"), "price", d(place, "price")));
        }
        if (lines.size() == 0) throw fail("请选择场次");
        String mobile = r.b("mobile").isEmpty() ? me : r.b("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) throw fail("请输入正确的手机号码");
        JsonObject coupon = null;
        if (paytype == 1) {
            if (lines.size() != 1) throw fail("场地券每次只能预订一个场次");
            JsonObject pl = first(objs(p.getAsJsonArray("places")), x -> s(x, "xid").equals(s(lines.get(0).getAsJsonObject(), "placeid")));
            coupon = first(r.st.userCoupons, c -> s(c, "owner").equals(me) && s(c, "xid").equals(r.b("couponrecords")));
            if (coupon == null || i(coupon, "status") != 100) throw fail("请选择可用的优惠券");
            if (!s(coupon, "couponxid").equals(s(pl, "couponxid"))) throw fail("该优惠券不适用于所选场地");
            total = 0;
        }
        JsonObject type = first(objs(p.getAsJsonArray("types")), t -> i(t, "paytype") == paytype);
        List<String> detail = new ArrayList<>();
        for (JsonObject l : objs(lines)) detail.add(s(l, "placename") + " " + s(l, "time"));
        JsonObject l0 = lines.get(0).getAsJsonObject();
        JsonObject ord = o("owner", me, "uid", i(u, "uid"), "orderno", orderNo(), "ordertype", 3, "converttype", 3, "status", 50,
                "ordertime", nowS(), "orderdate", today(), "scenetime", date + " " + s(l0, "time"), "unitprice", d(l0, "price"),
                "buynum", lines.size(), "totalprice", total, "goodsid", s(p, "xid"), "goodsname", s(g, "name") + " " + s(p, "name"),
                "goodsattr", s(type, "name"), "goodsdetail", String.join("，", detail), "goodspic", s(g, "smallimgurl"),
                "sceneaddress", s(g, "address"), "convertattention", s(p, "attention"), "tag", s(g, "tag"), "truename", s(u, "truename"),
                "mobile", mobile, "deadline", ms() + Orders.PAY_MS, "date", date, "refundable", i(type, "iscanrefund"),
                "lines", lines, "coupon", coupon == null ? "" : s(coupon, "xid"), "extid", s(g, "xid"));
        if (coupon != null) { put(coupon, "status", 200); put(coupon, "usetime", nowS()); put(coupon, "orderno", s(ord, "orderno")); }
        for (JsonObject l : objs(lines)) r.st.cellHold.put(s(l, "cell"), s(ord, "orderno"));
        r.st.orders.add(ord);
        if (total == 0) Orders.paid(r.st, ord);
        return Orders.payInfo(ord, "预订成功，请在票夹中查看场次");
    }

    /** Paid venue order: one booked session per cell. */
    static void issue(State st, JsonObject o) {
        JsonObject[] vp = vp(st, s(o, "goodsid"));
        JsonObject g = vp[0], p = vp[1];
        for (JsonObject l : objs(o.getAsJsonArray("lines")))
            st.booked.add(o("owner", s(o, "owner"), "xid", st.id("s"), "checkcode", digits(12), "orderno", s(o, "orderno"), "status", 100,
                    "projectname", s(p, "name"), "extname", s(g, "name"), "extaddress", s(g, "address"), "extid", s(g, "xid"),
                    "placename", s(l, "placename"), "seatnum", s(l, "placename"), "performanceid", s(l, "cell"),
                    "performancename", s(o, "date") + " " + s(l, "time"), "converttime", s(o, "date") + " " + s(l, "time"), "converttype", 3,
                    "convertaddress", s(g, "address"), "convertattention", s(p, "attention"), "attention", s(p, "attention"),
                    "location", s(g, "location"), "smallimgurl", s(g, "smallimgurl"), "tag", s(g, "tag"), "ticketname", s(o, "goodsattr"),
                    "truename", s(o, "truename"), "mobile", s(o, "mobile"), "warmtips", s(g, "warmtips"), "date", s(o, "date")));
    }

    static void release(State st, JsonObject o) {
        for (JsonObject l : objs(o.getAsJsonArray("lines"))) st.cellHold.remove(s(l, "cell"), s(o, "orderno"));
        JsonObject c = first(st.userCoupons, x -> s(x, "xid").equals(s(o, "coupon")));
        if (c != null && i(c, "status") == 200) { put(c, "status", 100); put(c, "usetime", ""); put(c, "orderno", ""); }
    }

    /** The session picker (SelectGymActivity) reserves one cell for free: subscribe {ticketid: cell id}. */
    static Object reserve(Req r) {
        JsonObject u = r.me();
        String id = r.b("ticketid");
        String[] c = id.split("_");
        JsonObject[] vp = c.length == 4 && c[1].length() == 8 ? vp(r.st, c[0]) : null;
        if (vp == null) throw fail("预约时段不存在");
        JsonObject g = vp[0], p = vp[1];
        String date = c[1].substring(0, 4) + "-" + c[1].substring(4, 6) + "-" + c[1].substring(6);
        checkDate(p, date);
        JsonObject place = first(objs(p.getAsJsonArray("places")), x -> s(x, "xid").equals(c[2]));
        JsonObject time = first(objs(p.getAsJsonArray("times")), x -> s(x, "xid").equals(c[3]));
        if (place == null || time == null) throw fail("预约时段不存在");
        Users.gate(u);
        if (cellStatus(r.st, p, date, place, time) != 200) throw fail("所选场次已被预订，请重新选择");
        String tm = s(time, "starttime") + "-" + s(time, "endtime");
        JsonObject v = o("start", date + " " + s(time, "starttime") + ":00", "end", date + " " + s(time, "endtime") + ":00", "owner", s(u, "mobile"),
                "uid", i(u, "uid"), "orderno", "Y" + orderNo(), "ordertype", 2, "status", 100, "ordertime", nowS(), "orderdate", today(),
                "scenetime", date + " " + tm, "goodsid", s(p, "xid"), "goodsname", s(g, "name") + " " + s(p, "name"), "goodsattr", s(place, "name"),
                "goodsdetail", tm, "goodspic", s(g, "smallimgurl"), "sceneaddress", s(g, "address"), "convertattention", s(p, "attention"),
                "truename", s(u, "truename"), "mobile", s(u, "mobile"), "buynum", 1, "converttype", 3, "ticketid", id, "date", date);
        r.st.reservations.add(v);
        r.st.cellHold.put(id, s(v, "orderno"));
        return Orders.res(v);
    }

    // ---- coupon campaigns (runstatus 301 before the grab window, 302 in it, 303 after)
    static int runstatus(JsonObject c) {
        long now = nowSecs();
        return now < secs(s(c, "starttime")) ? 301 : now < secs(s(c, "endtime")) ? 302 : 303;
    }

    static JsonObject coupon(JsonObject c) {
        JsonObject x = c.deepCopy();
        int rs = runstatus(c), left = i(c, "totalnum") - i(c, "salednum");
        long start = secs(s(c, "starttime")) - nowSecs(), end = secs(s(c, "endtime")) - nowSecs();
        put(x, "runstatus", rs);
        put(x, "countdown", rs == 301 ? start : rs == 302 ? end : 0);
        put(x, "rangestarttime", Math.max(0, start));
        put(x, "isstart", rs == 302 ? 1 : 0);
        put(x, "stocknum", Math.max(0, left));
        put(x, "stockdesc", left <= 0 ? "已抢光" : "剩余" + left + "张");
        put(x, "formattime", s(c, "starttime").substring(5, 16) + " 开抢");
        put(x, "couponstarttime", s(c, "starttime"));
        put(x, "couponendtime", s(c, "endtime"));
        return shape("Coupon", x);
    }

    static Object coupons(Req r) {
        int rs = r.qi("runstatus", 300);
        String name = r.q("couponname");
        List<JsonObject> l = where(r.st.list("coupons"), c -> (name.isEmpty() || s(c, "couponname").equals(name))
                && (rs == 300 ? runstatus(c) != 303 : rs < 300 || runstatus(c) == rs));
        l.sort(Comparator.comparing(c -> s(c, "starttime")));
        return r.page(l, Venues::coupon);
    }

    static Object coupon(Req r) { return coupon(r.st.need("coupons", "xid", r.p("xid"), "优惠券活动不存在")); }

    static Object grab(Req r) {
        JsonObject u = r.me(), c = r.st.need("coupons", "xid", r.b("xid"), "优惠券活动不存在");
        String me = s(u, "mobile");
        if (!r.b("couponxid").isEmpty() && !r.b("couponxid").equals(s(c, "couponxid"))) throw fail("优惠券信息有误");
        Users.gate(u);
        if (runstatus(c) != 302) throw fail(runstatus(c) == 301 ? "活动尚未开始" : "活动已结束");
        if (i(c, "totalnum") - i(c, "salednum") <= 0) throw fail("已抢光");
        int limit = Math.max(1, i(c, "limitnum"));
        if (where(r.st.userCoupons, x -> s(x, "owner").equals(me) && s(x, "campaign").equals(s(c, "xid")) && i(x, "status") != 150).size() >= limit)
            throw fail("您已领取过该优惠券");
        inc(c, "salednum", 1);
        JsonObject uc = o("owner", me, "xid", r.st.id("uc"), "campaign", s(c, "xid"), "name", s(c, "name"), "couponxid", s(c, "couponxid"),
                "projectid", s(c, "projectid"), "status", 100, "validtime", LocalDateTime.now().plusDays(Math.max(1, i(c, "validday"))).format(DT),
                "usedesc", s(c, "usedesc"), "couponname", s(c, "couponname"), "couponbackpic", s(c, "couponbackpic"), "couponcolor", s(c, "couponcolor"),
                "addtime", nowS(), "attention", s(c, "attention"), "usememo", s(c, "usememo"), "violatememo", s(c, "violatememo"), "channel", r.b("channel"));
        r.st.userCoupons.add(uc);
        return s(uc, "xid");
    }

    static Object records(Req r) {
        int st = r.qi("status", 0);
        return r.page(where(r.st.mine(r.st.userCoupons, r.me()), c -> st <= 0 || i(c, "status") == st), "UserCoupon");
    }

    /** By record xid. */
    static Object record(Req r) {
        JsonObject c = first(r.st.mine(r.st.userCoupons, r.me()), o -> s(o, "xid").equals(r.p("xid")));
        if (c == null) throw fail("优惠券不存在");
        return shape("UserCoupon", c);
    }

    static Object giveUp(Req r) {
        JsonObject c = first(r.st.mine(r.st.userCoupons, r.me()), o -> s(o, "xid").equals(r.p("xid")));
        if (c == null) throw fail("优惠券不存在");
        if (i(c, "status") != 100) throw fail("该优惠券当前不可放弃");
        put(c, "status", 150);
        put(c, "cancelmemo", "用户主动放弃");
        JsonObject camp = r.st.find("coupons", "xid", s(c, "campaign"));
        if (camp != null && runstatus(camp) == 302) inc(camp, "salednum", -1);
        return "已放弃该优惠券";
    }
}
