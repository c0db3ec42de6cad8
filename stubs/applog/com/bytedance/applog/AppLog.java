// Stand-in for ByteDance AppLog (com.bytedance.applog), written for this app: analytics that keep
// the most recent events in memory and send nothing.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;

public final class AppLog {
    private static final int MAX_EVENTS = 200;
    private static final Deque<String> EVENTS = new ArrayDeque<>();

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
    }

    public static void onEventV3(String event, JSONObject params) {
        keep(event + (params == null ? "" : " " + params));
    }

    /** Records one event line, dropping the oldest past MAX_EVENTS. */
    public static synchronized void keep(String line) {
        if (EVENTS.size() == MAX_EVENTS) {
            EVENTS.removeFirst();
        }
        EVENTS.addLast(line);
    }
}
