/*
 * Extends the GSY standard player with its own layout, a speaker icon that shows and toggles the
 * music stream's mute state, share buttons, replay and an end-of-video panel. init wires these
 * views and registers a system volume receiver that release unregisters. Sharing fills one lazily
 * built bottom-sheet dialog from the item given to setContent or, if that is null, from the
 * application's current content. The back view closes the hosting Activity when not in fullscreen.
 * The UI-state overrides run the parent's logic first and then adjust the extra widgets.
 */
package com.solvomex.bayareamsg.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.solvomex.bayareamsg.BayAreaApplication;
import com.solvomex.bayareamsg.R;
import com.solvomex.bayareamsg.api.H5Address;
import com.solvomex.bayareamsg.model.Content;
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog;
import com.solvomex.bayareamsg.widget.ShareListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.jetbrains.annotations.NotNull;

public class VideoPlayer extends StandardGSYVideoPlayer {
    private View mFinish;
    private TextView title;
    private TextView mTotal;
    private ImageView volume, play;
    private BroadcastReceiver myVolumeReceiver;
    private ShareBottomSheetDialog shareBottomSheetDialog;
    /**
     * Share source. It stays null until setContent runs or a share click pulls it from the
     * application, and after that it is reused.
     */
    private Content content;

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Must run before the lookups so the parent has set up the view hierarchy they search.
        super.init(context);
        mFinish = findViewById(R.id.mFinish);
        title = findViewById(R.id.title);
        volume = findViewById(R.id.volume);
        mTotal = findViewById(R.id.mTotal);
        findViewById(R.id.mShare).setOnClickListener(v -> {
            Tracker.onClick(v);
            showShareDialog(context);
        });
        findViewById(R.id.mIvShare).setOnClickListener(v -> {
            Tracker.onClick(v);
            showShareDialog(context);
        });
        findViewById(R.id.rePlay).setOnClickListener(v->{
            Tracker.onClick(v);
            // Seeks to zero before starting, so replay restarts from the beginning.
            setSeekOnStart(0);
            startPlayLogic();
        });
        // Registers the volume receiver first, then sets the current icon and the click-to-mute
        // behaviour.
        register();
        volumeListener();
    }


    /**
     * Builds the dialog only once and keeps it. Its callbacks are empty, so only the content and
     * show calls matter here. The link is H5Address.SHARE plus the id plus "?share=app". If
     * content is still null after the application fallback, the click does nothing.
     */
    private void showShareDialog(Context context) {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = new ShareBottomSheetDialog(context, new ShareListener() {
                @Override
                public void sharePYQ() {

                }

                @Override
                public void shareWX() {

                }

                @Override
                public void shareWeiBo() {

                }

                @Override
                public void shareQQ() {

                }

                @Override
                public void shareCopyLink() {

                }

                @Override
                public void dismiss() {

                }
            });
        }
        if (content != null) {
            shareBottomSheetDialog.setContent(content.getTitle(), content.getDesc(), H5Address.SHARE + content.getId() + "?share=app", content.getCoverurl());
            shareBottomSheetDialog.show();
        } else {
            // The value is cached in the field, so later shares use it directly.
            content = BayAreaApplication.Companion.getContent();
            if (content != null) {
                shareBottomSheetDialog.setContent(content.getTitle(), content.getDesc(), H5Address.SHARE + content.getId() + "?share=app", content.getCoverurl());
                Log.d("share", "content 重新赋值");
                shareBottomSheetDialog.show();
            }
        }
    }

    /**
     * Listens for the system volume-changed broadcast and switches the icon between mute (level 0)
     * and speaker (any level above 0) for the music stream.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        myVolumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.d("MyVolumeReceiver", "currVolume:" + currVolume);
                    if (currVolume == 0) {
                        volume.setImageResource(R.mipmap.icon_mute);
                    } else {
                        volume.setImageResource(R.mipmap.icon_volume_h);
                    }
                }
            }
        };
        // Registered against mContext. release must unregister it, or the context keeps the
        // receiver alive.
        mContext.registerReceiver(myVolumeReceiver, intentFilter);
    }

    /**
     * The first block sets the icon for the current level. The click handler toggles mute with
     * flag 0, so no system UI appears, then rereads the level to choose the icon.
     */
    private void volumeListener() {
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            volume.setImageResource(R.mipmap.icon_mute);
        } else {
            volume.setImageResource(R.mipmap.icon_volume_h);
        }
        volume.setOnClickListener(v -> {
            Tracker.onClick(v);
            mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.STREAM_MUSIC, 0);
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                volume.setImageResource(R.mipmap.icon_mute);
            } else {
                volume.setImageResource(R.mipmap.icon_volume_h);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Unregisters the receiver that register added during init.
        mContext.unregisterReceiver(myVolumeReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back) {
            // Outside fullscreen, back closes the screen through the Activity. This cast requires
            // mContext to be an Activity. In fullscreen only the parent's handling runs.
            if (!mIfCurrentIsFullscreen) {
                ((Activity) mContext).onBackPressed();
            }
        }
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        setViewShowState(volume, GONE);
        // Hiding all controls also hides the speaker icon and the end panel.
        setViewShowState(mFinish, GONE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setViewShowState(volume, GONE);
        // Before playback the speaker icon is hidden but the bottom bar stays visible.
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(volume, VISIBLE);
        setViewShowState(play, VISIBLE);
        // A new preparation hides the end panel left over from a previous completion.
        setViewShowState(mFinish, GONE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(play, GONE);
        // The speaker icon stays visible during playing, paused and buffering states.
        setViewShowState(volume, View.VISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(volume, View.VISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        setViewShowState(volume, View.VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mBottomContainer, View.GONE);
        setViewShowState(volume, View.GONE);
        // Copies the total duration text into the end panel before showing it, and hides the
        // bottom bar and speaker icon.
        mTotal.setText(mTotalTimeTextView.getText());
        setViewShowState(mFinish, View.VISIBLE);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        // On error only the speaker icon is hidden in addition to the parent's changes.
        setViewShowState(volume, View.GONE);
    }

    @Override
    protected void updateStartImage() {
        // Uses the app's own icons: pause while playing and on error, play for every other state.
        // A start view that is not an ImageView is left as it is.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.icon_pause);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.icon_pause);
            } else {
                imageView.setImageResource(R.mipmap.icon_play);
            }
        }
    }


    /**
     * Sets the item to share, which is used ahead of the application-wide fallback.
     */
    public void setContent(@NotNull Content content) {
        this.content = content;
    }

    @Override
    public int getLayoutId() {
        // The layout the parent inflates, which must contain the ids that init looks up.
        return R.layout.layout_player;
    }
}
