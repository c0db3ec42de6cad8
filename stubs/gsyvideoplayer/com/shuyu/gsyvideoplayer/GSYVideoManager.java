// Stand-in for GSYVideoPlayer's manager (com.shuyu.gsyvideoplayer), written for this app: it
// knows the one player that plays (starting another stops it) and the one in window fullscreen.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer current;
    private StandardGSYVideoPlayer full;

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The current player's play position, or -1 when none plays. */
    public int getPlayPosition() {
        return current == null ? -1 : current.getPlayPosition();
    }

    /** The current player's play tag, or "" when none plays. */
    public String getPlayTag() {
        return current == null ? "" : current.getPlayTag();
    }

    /** Stops the current player, leaving it in its normal state. */
    public static void releaseAllVideos() {
        if (INSTANCE.current != null) {
            INSTANCE.current.stopPlayback();
        }
    }

    /** Whether a player is in window fullscreen in this activity. */
    public static boolean isFullState(Activity activity) {
        return INSTANCE.full != null && activity != null
                && INSTANCE.full.getParent() == activity.findViewById(android.R.id.content);
    }

    /** Leaves window fullscreen in the context's activity; false if nothing was fullscreen there. */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || !isFullState((Activity) context)) {
            return false;
        }
        INSTANCE.full.exitWindowFullscreen();
        return true;
    }

    /** Called by a player that starts: the previous one stops. */
    public void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.stopPlayback();
        }
        current = player;
    }

    /** Called by a player that stops. */
    public void clearCurrent(StandardGSYVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    /** Called by a player entering (player) or leaving (null) window fullscreen. */
    public void setFull(StandardGSYVideoPlayer player) {
        full = player;
    }
}
