// Stand-in for AndroidAutoSize's log helper (me.jessyan.autosize.utils), written for this app:
// debug logging.
package me.jessyan.autosize.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String message) {
        Log.d("AndroidAutoSize", message);
    }
}
