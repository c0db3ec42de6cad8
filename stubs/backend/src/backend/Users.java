// Stand-in for the app's REST backend, for running and testing the app (not production code).
// Users: SMS login and the sid session, profile changes, real-name check, the risk gate, points,
// collects / follows / likes, activity sign-ups, department statistics and upload credentials.
package backend;

import com.google.gson.*;
import java.nio.charset.Charset;
import java.time.*;
import java.util.*;
import static backend.State.*;

final class Users {
    static final long CODE_TTL = 5 * 60_000, RESEND = 60_000;

    static Object sendCode(Req r) {
        String mobile = r.b("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) throw fail("请输入正确的手机号码");
        long[] prev = r.st.sms.get(mobile);
        if (prev != null && ms() - prev[1] < RESEND) throw fail("验证码发送过于频繁，请" + (RESEND - ms() + prev[1]) / 1000 + "秒后再试");
        long code = RND.nextInt(1_000_000);
        r.st.sms.put(mobile, new long[]{code, ms(), 0});
        System.out.printf("[sms] to %s: 您的登录验证码为%06d，5分钟内有效%n", mobile, code);
        return "验证码已发送";
    }

    static Object login(Req r) {
        String mobile = r.b("mobile");
        long[] c = r.st.sms.get(mobile);
        if (c == null || c[0] < 0 || ms() - c[1] > CODE_TTL || ++c[2] > 5) throw fail("验证码已失效，请重新获取");
        if (!String.format("%06d", c[0]).equals(r.b("code").trim())) throw fail("验证码错误");
        c[0] = -1;                                                 // single use; the resend wait still holds
        JsonObject u = r.st.users.containsKey(mobile) ? r.st.users.get(mobile) : r.st.newUser(mobile);
        r.setSid = hex(16);
        r.st.sessions.put(r.setSid, mobile);
        return shape("UserInfo", u);
    }

    static Object putInfo(Req r) {
        JsonObject u = r.me();
        if (r.body.has("headpic")) {
            String url = r.b("headpic");
            if (!url.matches("https?://\\S+")) throw fail("头像地址无效");
            u.addProperty("headpic", url);
            u.addProperty("isckheadpic", 1);
        } else if (r.body.has("nickname")) {
            String n = r.b("nickname").trim();
            if (!n.matches("[\\u4e00-\\u9fa5A-Za-z]+") || n.getBytes(Charset.forName("GBK")).length > 20)
                throw fail("昵称仅支持中英文，最多10个汉字或20个字母");
            u.addProperty("nickname", n);
            u.addProperty("iscknickname", 1);
        } else throw fail("没有可修改的内容");
        return shape("UserInfo", u);
    }

    static Object verify(Req r) {
        JsonObject u = r.me();
        String id = r.b("idcardnum").trim().toUpperCase(), name = r.b("truename").trim();
        if (i(u, "ischeckidcard") == 1) throw fail("您已完成实名认证");
        if (!r.b("mobile").isEmpty() && !r.b("mobile").equals(s(u, "mobile"))) throw fail("手机号与当前账号不一致");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) throw fail("请输入正确的真实姓名");
        if (!idValid(id)) throw fail("身份证号码有误，请重新输入");
        for (JsonObject o : r.st.users.values())
            if (o != u && i(o, "ischeckidcard") == 1 && s(o, "idcardnum").equals(id)) throw fail("该身份证已被其他账号认证");
        u.addProperty("truename", name);
        u.addProperty("idcardnum", id);
        u.addProperty("ischeckidcard", 1);
        u.addProperty("sex", (id.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        return o("ischeck", 1);
    }

    /** 18-digit PRC ID: a real birth date and the ISO 7064 check character. */
    static boolean idValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate b = LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
            if (b.isAfter(LocalDate.now()) || b.getYear() < 1900) return false;
        } catch (Exception e) { return false; }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** The gate before any grab or order: verified real name, not banned for violations. */
    static void gate(JsonObject u) {
        if (i(u, "ischeckidcard") != 1) throw fail("请先完成实名认证");
        int v = i(u, "violatenum");
        if (v >= 6) throw fail("您因多次违约已被永久禁止参与抢购");
        if (v >= 3) throw fail("您因违约已被禁止参与抢购" + s(u, "forbiddate") + "天");
    }

    static Object checkAction(Req r) {
        gate(r.me());
        return shape("Show", new JsonObject());
    }

    static Object action(Req r) {
        JsonObject u = r.me(), task = first(r.st.list("tasks"), t -> i(t, "actiontype") == r.bi("actiontype"));
        if (task == null) throw fail("未知的任务类型");
        String key = s(u, "mobile") + "|" + s(task, "actiontype") + "|" + (i(task, "daily") == 1 ? "" : r.b("refno")) + "|" + today();
        if (!r.st.awarded.add(key)) throw fail("今日该任务已完成");
        int n = i(task, "point");
        u.addProperty("points", String.valueOf(i(u, "points") + n));
        return o("actiontype", i(task, "actiontype"), "actionname", s(task, "actionname"), "changepoint", n, "totalpoint", i(u, "points"));
    }

    static Object ossToken(Req r) {
        String origin = r.origin();
        JsonObject sts = o("AccessKeyId", "STS." + hex(8), "AccessKeySecret", hex(16), "SecurityToken", hex(32),
                "Expiration", Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(), "Host", origin + "/oss",
                "Path", "upload/" + s(r.me(), "uid"), "Endpoint", origin, "Bucket", "oss", "objectKey", "");
        return new BackendServer.Raw(utf8(GSON.toJson(shape("AliOSSSTS", sts))), "application/json; charset=utf-8");
    }

    static Object depInfo(Req r) {
        String dep = s(r.me(), "depid");
        if (i(r.me(), "depid") == 0) throw fail("您尚未加入志愿者组织");
        List<JsonObject> acts = where(r.st.list("activities"), a -> s(a, "depid").equals(dep));
        String month = today().substring(0, 7);
        JsonArray pics = new JsonArray();
        int on = 0, monthN = 0;
        Set<String> joined = new HashSet<>();
        for (JsonObject a : acts) {
            if (News.runstatus(a) == 302) on++;
            if (s(a, "startdate").startsWith(month)) { monthN++; pics.add(s(a, "actpics")); }
            for (JsonObject j : r.st.joins) if (s(j, "id").equals(s(a, "id"))) joined.add(s(j, "owner"));
        }
        long men = r.st.users.values().stream().filter(u -> s(u, "depid").equals(dep)).count();
        return shape("DepInfo", o("acttotalnum", acts.size(), "actonnum", on, "acttotalmen", men,
                "acttotaljoinmen", joined.size(), "monthtotalactnum", monthN, "actpicslist", pics));
    }

    // ---- collects: 1 activity, 2 course, 3 news, 5 media follow, 6 practice base, 9 like
    static JsonObject target(State st, int type, String refno) {
        return switch (type) {
            case 1, 2 -> first(st.list("activities"), a -> i(a, "acttype") == type && s(a, "id").equals(refno));
            case 3, 9 -> st.find("articles", "id", refno);
            case 5 -> st.find("media", "mediapk", refno);
            case 6 -> st.find("bases", "id", refno);
            default -> throw fail("不支持的收藏类型");
        };
    }

    static Object collect(Req r) {
        int type = r.bi("collecttype");
        String refno = r.b("refno");
        JsonObject t = target(r.st, type, refno);
        if (t == null) throw fail("内容不存在或已下线");
        if (r.st.has(r.me(), type, refno)) return type == 9 ? "已点赞" : "已收藏";
        r.st.collects.add(o("owner", s(r.me(), "mobile"), "type", type, "refno", refno, "time", nowS()));
        if (type == 9) inc(t, "votenum", 1);
        return type == 9 ? "点赞成功" : type >= 5 ? "关注成功" : "收藏成功";
    }

    static Object uncollect(Req r) {
        int type = r.bi("collecttype");
        JsonArray refs = r.body.has("refnolist") && r.body.get("refnolist").isJsonArray() ? r.body.getAsJsonArray("refnolist") : new JsonArray();
        if (refs.size() == 0) throw fail("请选择要取消的内容");
        String me = s(r.me(), "mobile");
        r.st.collects.removeIf(c -> s(c, "owner").equals(me) && i(c, "type") == type && contains(refs, s(c, "refno")));
        return "取消成功";
    }

    static Object collectList(Req r) {
        int type = r.qi("collecttype", 0);
        target(r.st, type, "");                                    // rejects unknown types
        List<JsonObject> rows = where(r.st.mine(r.st.collects, r.me()), c -> i(c, "type") == type);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : rows) { JsonObject t = target(r.st, type, s(c, "refno")); if (t != null) items.add(t); }
        return switch (type) {
            case 1, 2 -> r.page(items, a -> shape("Movable", News.activity(a)));
            case 3, 9 -> r.page(items, a -> News.content(r, a));
            case 5 -> r.page(items, m -> { JsonObject x = m.deepCopy(); x.addProperty("isfocus", 1); return shape("Media", x); });
            default -> r.page(items, b -> shape("ActivePostion", News.base(r.st, b)));
        };
    }

    // ---- sign-ups (made in the H5 activity pages), their list and cancelling
    static JsonObject act(Req r, int acttype, String id) {
        JsonObject a = first(r.st.list("activities"), x -> i(x, "acttype") == acttype && s(x, "id").equals(id));
        if (a == null) throw fail(acttype == 2 ? "课程不存在" : "活动不存在");
        return a;
    }

    static JsonObject joined(Req r, int acttype, String id) {
        return first(r.st.joins, j -> s(j, "owner").equals(s(r.me(), "mobile")) && i(j, "acttype") == acttype && s(j, "id").equals(id));
    }

    static Object join(Req r) {
        int t = r.bi("acttype");
        JsonObject a = act(r, t, r.b("id"));
        if (News.runstatus(a) != 301) throw fail("报名已截止");
        if (joined(r, t, r.b("id")) != null) throw fail("您已报名");
        if (i(a, "quota") > 0 && i(a, "signednum") >= i(a, "quota")) throw fail("报名人数已满");
        r.st.joins.add(o("owner", s(r.me(), "mobile"), "acttype", t, "id", r.b("id"), "time", nowS()));
        inc(a, "signednum", 1);
        inc(r.me(), "joinactnums", 1);
        return "报名成功";
    }

    static Object unjoin(Req r) {
        int t = r.bi("acttype");
        JsonObject a = act(r, t, r.b("id")), j = joined(r, t, r.b("id"));
        if (j == null) throw fail("您未报名");
        if (News.runstatus(a) != 301) throw fail("已开始，无法取消报名");
        r.st.joins.remove(j);
        inc(a, "signednum", -1);
        inc(r.me(), "joinactnums", -1);
        return "取消报名成功";
    }

    static Object joinList(Req r) {
        int t = r.qi("acttype", 1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject j : r.st.mine(r.st.joins, r.me()))
            if (i(j, "acttype") == t) { JsonObject a = first(r.st.list("activities"), x -> s(x, "id").equals(s(j, "id"))); if (a != null) items.add(a); }
        return r.page(items, a -> shape(t == 2 ? "Course" : "Movable", News.activity(a)));
    }
}
