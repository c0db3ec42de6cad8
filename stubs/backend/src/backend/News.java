// Stand-in for the app's REST backend, for running and testing the app (not production code).
// News: channels, articles and videos, comments, media accounts, special topics, banners and
// king icons, theme activities, volunteer activities and practice bases.
package backend;

import com.google.gson.*;
import java.util.*;
import static backend.State.*;

/**
 * Each static handler takes a Req, reads its query, path or body values, filters the shared State
 * lists with where, and returns either a paged result (r.page) or one object passed through shape.
 * Articles are enriched by content on a Gson deepCopy, so the media name, comment count and the
 * caller's like, collect and follow flags go only into the reply. Comments live in r.st.comments
 * rather than a named list.
 */
final class News {
    static Object channels(Req r) {
        List<JsonObject> l = r.st.list("channels");
        l.sort(Comparator.comparingInt(c -> i(c, "sortid")));
        return r.page(l, "Category");
    }

    /** An article as Content: media name and picture, comment count, the user's like/collect/follow. */
    static JsonObject content(Req r, JsonObject a) {
        JsonObject x = a.deepCopy(), m = r.st.find("media", "mediapk", s(a, "mediapk"));
        x.addProperty("media", s(m, "media"));
        x.addProperty("mediapicurl", s(m, "mediapicurl"));
        x.addProperty("discount", where(r.st.comments, c -> s(c, "refno").equals(s(a, "id"))).size());
        x.addProperty("isvote", r.st.has(r.me(), 9, s(a, "id")) ? 1 : 0);
        x.addProperty("iscollect", r.st.has(r.me(), 3, s(a, "id")) ? 1 : 0);
        x.addProperty("isfocus", r.st.has(r.me(), 5, s(a, "mediapk")) ? 1 : 0);
        x.addProperty("linkurl", r.st.base + "/h5/news/" + s(a, "id") + "?share=app");
        return shape("Content", x);
    }

    static List<JsonObject> newest(List<JsonObject> l) {
        l.sort((a, b) -> s(b, "pubdate").compareTo(s(a, "pubdate")));
        return l;
    }

    static Object list(Req r) {
        String ch = r.q("channel"), pk = r.q("mediapk"), media = r.q("media"), zx = r.q("zxtype"), word = r.q("topic");
        List<JsonObject> l = where(r.st.list("articles"), a ->
                (ch.isEmpty() || s(a, "ch").equals(ch)) && (pk.isEmpty() || s(a, "mediapk").equals(pk))
                && (media.isEmpty() || s(r.st.find("media", "mediapk", s(a, "mediapk")), "media").equals(media))
                && (zx.isEmpty() || zx.equals("-1") || (zx.equals("1") ? i(a, "type") == 1 : i(a, "type") != 1))
                && (word.isEmpty() || (s(a, "title") + s(a, "desc") + s(a, "author")).contains(word)));
        return r.page(newest(l), a -> content(r, a));
    }

    static Object ads(Req r) {
        String ch = r.q("channel");
        return r.page(newest(where(r.st.list("articles"), a -> i(a, "banner") == 1 && (ch.isEmpty() || s(a, "ch").equals(ch)))), a -> content(r, a));
    }

    static Object detail(Req r) {
        JsonObject a = r.st.need("articles", "id", r.p("zxid"), "内容不存在或已下线");
        inc(a, "visitnum", 1);
        return content(r, a);
    }

    static Object comments(Req r) {
        String ref = r.q("refno");
        List<JsonObject> l = where(r.st.comments, c -> ref.isEmpty() || s(c, "refno").equals(ref));
        l.sort((a, b) -> s(b, "addtime").compareTo(s(a, "addtime")));
        return r.page(l, "Comment");
    }

    static Object comment(Req r) {
        String text = r.b("content").trim();
        JsonObject a = r.st.need("articles", "id", r.b("refno"), "内容不存在或已下线");
        if (text.isEmpty()) throw fail("评论内容不能为空");
        if (text.length() > 500) throw fail("评论内容不能超过500字");
        r.st.comments.add(o("refno", s(a, "id"), "title", s(a, "title"), "content", text, "type", i(a, "type") == 1 ? 1 : 2,
                "headpic", s(r.me(), "headpic"), "nickname", s(r.me(), "nickname"), "addtime", nowS(), "mobile", s(r.me(), "mobile")));
        return "评论成功";
    }

    static Object media(Req r) {
        JsonObject m = r.st.need("media", "mediapk", r.p("id"), "媒体号不存在").deepCopy();
        m.addProperty("isfocus", r.st.has(r.me(), 5, r.p("id")) ? 1 : 0);
        return shape("Media", m);
    }

    static Object topic(Req r) {
        return r.page(newest(where(r.st.list("articles"), a -> contains(a.getAsJsonArray("topics"), r.p("pk")))), a -> content(r, a));
    }

    static Object subject(Req r) {
        JsonObject a = r.st.need("articles", "id", r.p("id"), "专题不存在");
        if (i(a, "type") != 3) throw fail("专题不存在");
        return shape("Subject", o("title", s(a, "title"), "bannerpicurl", s(a, "bannerpicurl"), "content", s(a, "content"), "list", a.get("subtopics")));
    }

    /** Banner slots: type=1 splash, type=2 home pop-up, otherwise the Find banner. */
    static Object banners(Req r) {
        String slot = switch (r.q("type")) { case "1" -> "splash"; case "2" -> "popup"; default -> "find"; };
        return r.page(BackendServer.sorted(where(r.st.list("banners"), b -> s(b, "slot").equals(slot))), "FindBanner");
    }

    static Object themes(Req r) {
        Integer top = r.flag("istop"), rec = r.flag("isrecommend", "isRecommend"), type = r.flag("type");
        List<JsonObject> l = where(r.st.list("themes"), t -> (top == null || top == 0 || i(t, "istop") == top)
                && (rec == null || rec == 0 || i(t, "isrecommend") == rec) && (type == null || i(t, "type") == type));
        return r.page(l, t -> theme(r, t));
    }

    static JsonObject theme(Req r, JsonObject t) {
        JsonArray shows = new JsonArray();
        for (JsonObject p : r.st.list("projects")) if (s(p, "topicid").equals(s(t, "xid"))) shows.add(Orders.show(r.st, p));
        JsonObject x = t.deepCopy();
        x.add("list", shows);
        return shape("ThemeActivities", x);
    }

    static Object theme(Req r) { return theme(r, r.st.need("themes", "xid", r.p("xid"), "主题活动不存在")); }

    // ---- volunteer activities (acttype 1) and courses (acttype 2)
    static int runstatus(JsonObject a) {
        long now = nowSecs();
        return now < secs(s(a, "startdate")) ? 301 : now < secs(s(a, "enddate")) ? 302 : 303;
    }

    static JsonObject activity(JsonObject a) {
        JsonObject x = a.deepCopy();
        int rs = runstatus(a);
        x.addProperty("runstatus", rs);
        // A value of 1 needs both: the activity has not started (301), and its start is under
        // 86400 seconds away; a start 10 hours off gives 1, one 30 hours off gives 0.
        x.addProperty("issignclose", rs == 301 && secs(s(a, "startdate")) - nowSecs() < 86400 ? 1 : 0);
        return x;
    }

    static Object activities(Req r) {
        Integer top = r.flag("istop");
        return r.page(where(r.st.list("activities"), a -> i(a, "acttype") == 1 && (top == null || i(a, "istop") == top)),
                a -> shape("Movable", activity(a)));
    }

    static Object popular(Req r) {
        List<JsonObject> l = where(r.st.list("activities"), a -> i(a, "acttype") == 1);
        l.sort((a, b) -> i(b, "signednum") - i(a, "signednum"));
        return r.page(l, a -> shape("Movable", activity(a)));
    }

    static JsonObject base(State st, JsonObject b) {
        JsonObject x = b.deepCopy();
        x.addProperty("activitytotalnum", where(st.list("activities"), a -> s(a, "base").equals(s(b, "id"))).size());
        return x;
    }

    static Object bases(Req r) { return r.page(r.st.list("bases"), b -> shape("ActivePostion", base(r.st, b))); }
}
