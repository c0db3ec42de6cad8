// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils), written for this app: error
// logging.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public final class Debuger {
    private Debuger() {
    }

    public static void printfError(String message) {
        Log.e("GSYVideoPlayer", message);
    }
}
