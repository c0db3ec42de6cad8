/*
 * Extends the GSY standard player with its own layout, a speaker icon that shows and toggles the
 * music stream's mute state, two share buttons that open one bottom-sheet dialog, a replay button
 * and an end-of-video panel. init finds the extra views, wires their clicks, registers a
 * volume-change receiver and sets the starting icon. release unregisters that receiver, so the two
 * calls belong together. The share data comes from setContent or, failing that, from the
 * application-wide content at the moment of sharing. Each UI-state override calls the parent first
 * and then shows or hides the extra widgets.
 */
package com.solvomex.bayareamsg.play;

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

public class SmallVideoPlayer extends StandardGSYVideoPlayer {
    private View mFinish;
    private View mShare;
    private TextView mTotal;
    private ImageView volume;
    private BroadcastReceiver myVolumeReceiver;
    private ShareBottomSheetDialog shareBottomSheetDialog;
    /**
     * Item used to fill the share dialog. It is null until setContent runs, or until a share click
     * copies in the application's content, which is then kept for later clicks.
     */
    private Content content;

    /**
     * Lets the host reach the end-of-video panel, for example to attach its own listeners. It is
     * null until init has run.
     */
    public View getmFinish() {
        return mFinish;
    }

    public View getShare() {
        return mShare;
    }

    public SmallVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SmallVideoPlayer(Context context) {
        super(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // The parent runs first so that the views looked up below already exist in this player's
        // hierarchy.
        super.init(context);
        mFinish = findViewById(R.id.mFinish);
        volume = findViewById(R.id.volume);
        mTotal = findViewById(R.id.mTotal);
        mShare = findViewById(R.id.mShare);
        // The text share button and the icon share button both open the same dialog.
        mShare.setOnClickListener(v -> {
            Tracker.onClick(v);
            showShareDialog(context);
        });
        findViewById(R.id.mIvShare).setOnClickListener(v -> {
            Tracker.onClick(v);
            Log.d("share", "mIvShare click");
            showShareDialog(context);
        });
        findViewById(R.id.rePlay).setOnClickListener(v->{
            Tracker.onClick(v);
            // Resets the start position to zero before restarting, so a replay after completion
            // begins at the start and not at the last position.
            setSeekOnStart(0);
            startPlayLogic();
        });
        // The receiver follows later system volume changes. volumeListener sets the icon for the
        // current level and wires the manual mute toggle.
        register();
        volumeListener();
    }

    /**
     * Creates the dialog on the first call and reuses it afterwards. Its listener callbacks all do
     * nothing, so the dialog handles sharing itself. The link is H5Address.SHARE followed by the
     * id and "?share=app"; for id 42 that is the SHARE prefix plus "42?share=app". If no content
     * is found on either path, nothing is shown.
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
            Log.d("share", "shareBottomSheetDialog show");
            shareBottomSheetDialog.show();
        } else {
            // The fallback is stored in the field, so later clicks skip this lookup.
            content = BayAreaApplication.Companion.getContent();
            if (content != null) {
                shareBottomSheetDialog.setContent(content.getTitle(), content.getDesc(), H5Address.SHARE + content.getId() + "?share=app", content.getCoverurl());
                Log.d("share", "content 重新赋值");
                shareBottomSheetDialog.show();
            }
        }
    }

    /**
     * Builds a receiver filtered to the system volume-changed action, so the icon follows
     * hardware-key and system volume changes while the player exists.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        myVolumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    // Reads the music stream whichever stream changed, because that is the stream
                    // the mute toggle below acts on.
                    int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.d("MyVolumeReceiver", "currVolume:" + currVolume);
                    // Level 0 shows the mute icon. Any other level, for example 7, shows the
                    // speaker icon.
                    if (currVolume == 0) {
                        volume.setImageResource(R.mipmap.icon_mute);
                    } else {
                        volume.setImageResource(R.mipmap.icon_volume_h);
                    }
                }
            }
        };
        // Registered on mContext and paired with the unregister in release. Without that call the
        // receiver would outlive the player.
        mContext.registerReceiver(myVolumeReceiver, intentFilter);
    }

    /**
     * Sets the icon for the level at start-up, then turns the icon into a mute toggle.
     */
    private void volumeListener() {
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            volume.setImageResource(R.mipmap.icon_mute);
        } else {
            volume.setImageResource(R.mipmap.icon_volume_h);
        }
        volume.setOnClickListener(v -> {
            Tracker.onClick(v);
            // Flips mute on the music stream; flag 0 asks for no system volume UI. The icon is
            // then chosen from the level read right after the toggle.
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
        // The null check skips unregistering when no receiver was created.
        if (myVolumeReceiver != null) {
            mContext.unregisterReceiver(myVolumeReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back view hides the share button and then hides itself.
        if (v.getId() == R.id.back) {
            mShare.setVisibility(GONE);
            v.setVisibility(GONE);
        }
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        // Also hides the speaker icon and the end panel whenever the parent hides its controls.
        setViewShowState(volume, GONE);
        setViewShowState(mFinish, GONE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // The speaker icon stays hidden until playback is being prepared.
        setViewShowState(volume, GONE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(volume, VISIBLE);
        setViewShowState(mFinish, GONE);
        // Keeps the bottom bar shown while preparing, playing and paused.
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(volume, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(volume, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        setViewShowState(volume, VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        // At completion the playback controls go away, the total duration text is copied into the
        // end panel's label and that panel is shown.
        setViewShowState(mBottomContainer, View.GONE);
        setViewShowState(volume, View.GONE);
        mTotal.setText(mTotalTimeTextView.getText());
        setViewShowState(mFinish, View.VISIBLE);
        // With the start button hidden, the replay button in the end panel is the way to restart.
        setViewShowState(mStartButton, View.GONE);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(volume, GONE);
        // On error the start button is hidden as well as the speaker icon.
        setViewShowState(mStartButton, View.GONE);
    }

    @Override
    protected void updateStartImage() {
        // Replaces the parent's start-button icon. Playing and error both show the pause icon, and
        // every other state shows the play icon. Nothing changes if the start view is not an
        // ImageView.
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
     * Sets the item the share dialog will use and takes precedence over the application-wide
     * fallback.
     */
    public void setContent(@NotNull Content content) {
        this.content = content;
    }

    @Override
    public int getLayoutId() {
        // The parent inflates this layout, which must contain every id looked up in init.
        return R.layout.layout_small_player;
    }
}
