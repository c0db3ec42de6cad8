// Stand-in for ByteDance AppLog's auto-tracker (com.bytedance.applog.tracker), written for this
// app: each hook the app calls is kept as an AppLog event; nothing is sent.
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.bytedance.applog.AppLog;

/**
 * Each hook turns its arguments into one line, such as "click Button#id" (or "null" for a missing
 * view), and hands it to AppLog.keep.
 */
public final class Tracker {
    private Tracker() {
    }

    public static void onClick(View view) {
        AppLog.keep("click " + name(view));
    }

    public static void onFocusChange(View view, boolean hasFocus) {
        AppLog.keep("focus " + name(view) + " " + hasFocus);
    }

    public static void onCheckedChanged(RadioGroup group, int checkedId) {
        AppLog.keep("check " + name(group) + " " + checkedId);
    }

    public static void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AppLog.keep("check " + name(button) + " " + isChecked);
    }

    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
        AppLog.keep("page_start " + url);
    }

    public static void onPageFinished(WebViewClient client, WebView view, String url) {
        AppLog.keep("page_end " + url);
    }

    private static String name(View view) {
        return view == null ? "null" : view.getClass().getSimpleName() + "#" + view.getId();
    }
}
