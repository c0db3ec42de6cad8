// Stand-in for the app's REST backend, for running and testing the app (not production code).
// Req: one API call as the handlers see it: query, path and body values, the session user, paging.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.util.*;
import java.util.function.Function;

final class Req {
    final State st;
    final HttpExchange ex;
    final Map<String, String> q, p = new HashMap<>();
    final JsonObject body;
    final JsonObject user;          // null when no valid sid cookie came
    String setSid;                  // set by login: answered as Set-Cookie

    Req(State st, HttpExchange ex, Map<String, String> q, JsonObject body, JsonObject user) {
        this.st = st; this.ex = ex; this.q = q; this.body = body; this.user = user;
    }

    String q(String k) { return q.getOrDefault(k, ""); }
    int qi(String k, int def) {
        try { return Integer.parseInt(q(k).trim()); } catch (NumberFormatException e) { return def; }
    }
    /** An Int filter: absent, empty or -1 means "no filter". */
    Integer flag(String... names) {
        for (String n : names) { int v = qi(n, -1); if (v != -1) return v; }
        return null;
    }
    String p(String k) { return p.get(k); }
    String b(String k) { return State.s(body, k); }
    int bi(String k) { return State.i(body, k); }
    JsonObject me() { return user; }

    /** Page{totalcount, list, count}: page is 1-based; a missing pagesize means all. */
    <T> JsonObject page(List<T> all, Function<T, JsonElement> f) {
        int page = Math.max(1, qi("page", 1)), size = qi("pagesize", 1000);
        if (size <= 0) size = 1000;
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) list.add(f.apply(all.get(k)));
        return State.o("totalcount", all.size(), "list", list, "count", all.size());
    }
    JsonObject page(List<JsonObject> all, String model) { return page(all, o -> State.shape(model, o)); }

    /** The scheme://host:port the client used, for answers that point back at this server. */
    String origin() {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? st.base : "http://" + h;
    }
}
