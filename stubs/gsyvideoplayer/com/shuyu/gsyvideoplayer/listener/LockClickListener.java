// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener), written for this app: told
// when the screen lock is toggled. The stand-in player has no lock, so it is never called.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
