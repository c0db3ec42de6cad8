// Stand-in for GSYVideoPlayer's callback (com.shuyu.gsyvideoplayer.listener), written for this
// app with the events it overrides. objects are the video title and the player.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onClickStartIcon(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
