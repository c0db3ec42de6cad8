// Stand-in for GSYVideoPlayer's standard player (com.shuyu.gsyvideoplayer.video), written for this
// app from play/VideoPlayer, play/SmallVideoPlayer and their callers. It decodes nothing: the
// player goes through its states (normal, preparing, playing, paused, error) and shows the
// matching controls, and a started video is prepared at once. Window fullscreen moves this same
// view into the activity's content view and back.
//
// The standard controls are looked up by id name in getLayoutId()'s layout: "thumb" (a
// ViewGroup), "back" and "fullscreen" (ImageView), "title" and "total" (TextView), "start" and
// "layout_bottom" (a ViewGroup). Any that the layout lacks are built in code.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    private static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_ERROR = 4;

    protected Context mContext;
    protected AudioManager mAudioManager;
    protected boolean mIfCurrentIsFullscreen;
    protected ViewGroup mBottomContainer;
    protected TextView mTotalTimeTextView;
    protected View mStartButton;
    protected int mCurrentState = CURRENT_STATE_NORMAL;

    private ViewGroup mThumbContainer;
    private ImageView mBackButton;
    private ImageView mFullscreenButton;
    private TextView mTitleTextView;
    /** The resource package of getLayoutId(), where the control ids are looked up. */
    private String layoutPackage;

    private String url;
    private String title;
    private String playTag = "";
    private int playPosition = -1;
    private boolean thumbPlay;
    private int enlargeImageRes;
    private int shrinkImageRes;
    private VideoAllCallBack callBack;

    // Where the view sat before window fullscreen, to put it back.
    private ViewGroup inlineParent;
    private int inlineIndex;
    private ViewGroup.LayoutParams inlineParams;
    private Drawable inlineBackground;
    private int inlineBackVisibility;
    private boolean hidStatusBar;
    private boolean hidActionBar;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = Boolean.TRUE.equals(fullFlag);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Inflates getLayoutId() into this view and finds or builds the standard controls. */
    protected void init(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
            layoutPackage = getResources().getResourcePackageName(getLayoutId());
        }
        int wrap = LayoutParams.WRAP_CONTENT;
        int match = LayoutParams.MATCH_PARENT;
        // A built thumb area goes first, behind the other controls.
        mThumbContainer = widget("thumb", new FrameLayout(context), this, 0, new LayoutParams(match, match));
        mBackButton = widget("back", new ImageView(context), this, -1,
                new LayoutParams(wrap, wrap, Gravity.TOP | Gravity.START));
        mTitleTextView = widget("title", new TextView(context), this, -1,
                new LayoutParams(wrap, wrap, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mStartButton = widget("start", new ImageView(context), this, -1, new LayoutParams(wrap, wrap, Gravity.CENTER));
        mBottomContainer = widget("layout_bottom", new LinearLayout(context), this, -1,
                new LayoutParams(match, wrap, Gravity.BOTTOM));
        mTotalTimeTextView = widget("total", new TextView(context), mBottomContainer, -1,
                new ViewGroup.LayoutParams(wrap, wrap));
        mFullscreenButton = widget("fullscreen", new ImageView(context), mBottomContainer, -1,
                new ViewGroup.LayoutParams(wrap, wrap));
        mStartButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mThumbContainer.setOnClickListener(this);
        updateStartImage();
    }

    /** The view with that id name in the inflated layout, or else the fallback, added to parent. */
    @SuppressWarnings("unchecked")
    private <T extends View> T widget(String name, T fallback, ViewGroup parent, int index,
                                      ViewGroup.LayoutParams params) {
        int id = layoutPackage == null ? 0 : getResources().getIdentifier(name, "id", layoutPackage);
        View found = id == 0 ? null : findViewById(id);
        if (found != null) {
            return (T) found;
        }
        if (id != 0) {
            fallback.setId(id);
        }
        parent.addView(fallback, index, params);
        return fallback;
    }

    /** 0: no layout, every control is built in code. */
    public int getLayoutId() {
        return 0;
    }

    // ---- options, set by GSYVideoOptionBuilder.build ----

    /** Sets the video and its title and puts the player back in its normal state. */
    public void setUp(String url, String title) {
        stopPlayback();
        this.url = url;
        this.title = title;
        mTitleTextView.setText(title);
    }

    public void setThumbImageView(View view) {
        mThumbContainer.removeAllViews();
        mThumbContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public void setEnlargeImageRes(int res) {
        enlargeImageRes = res;
        updateFullscreenImage();
    }

    public void setShrinkImageRes(int res) {
        shrinkImageRes = res;
        updateFullscreenImage();
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    // ---- playback ----

    /** Nothing decodes, so there is no position to seek to; the call is accepted. */
    public void setSeekOnStart(long seekOnStart) {
    }

    /** Starts the video: it becomes GSYVideoManager's current one and is prepared at once. */
    public void startPlayLogic() {
        if (url == null || url.isEmpty()) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        GSYVideoManager.instance().setCurrent(this);
        setState(CURRENT_STATE_PREPARING);
        post(() -> {
            if (mCurrentState == CURRENT_STATE_PREPARING) {
                setState(CURRENT_STATE_PLAYING);
                if (callBack != null) {
                    callBack.onPrepared(url, title, this);
                }
            }
        });
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playback and returns to the normal state. */
    public void release() {
        stopPlayback();
    }

    /** What release() does, without a subclass's extra clean-up; GSYVideoManager calls it. */
    public void stopPlayback() {
        GSYVideoManager.instance().clearCurrent(this);
        setState(CURRENT_STATE_NORMAL);
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton || (v == mThumbContainer && thumbPlay && mCurrentState == CURRENT_STATE_NORMAL)) {
            clickStart();
        } else if (v == mBackButton && mIfCurrentIsFullscreen) {
            // Posted, so that a subclass's onClick still sees the fullscreen flag.
            post(this::exitWindowFullscreen);
        }
    }

    private void clickStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPARING) {
            if (callBack != null) {
                callBack.onClickStartIcon(url, title, this);
            }
            startPlayLogic();
        }
    }

    // ---- fullscreen ----

    /**
     * Moves this player into the activity's content view, filling it and showing its back button,
     * and hides the status bar and the support action bar if asked. Called while fullscreen (the
     * fullscreen button calls it again), it leaves fullscreen instead.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        if (mIfCurrentIsFullscreen) {
            exitWindowFullscreen();
            return this;
        }
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return this;
        }
        inlineParent = (ViewGroup) getParent();
        inlineIndex = inlineParent.indexOfChild(this);
        inlineParams = getLayoutParams();
        inlineBackground = getBackground();
        inlineParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        inlineBackVisibility = mBackButton.getVisibility();
        mBackButton.setVisibility(VISIBLE);
        hidStatusBar = statusBar;
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        hidActionBar = actionBar && bar != null && bar.isShowing();
        if (hidActionBar) {
            bar.hide();
        }
        mIfCurrentIsFullscreen = true;
        updateFullscreenImage();
        GSYVideoManager.instance().setFull(this);
        return this;
    }

    /** Puts the player back where it was before window fullscreen and tells the callback. */
    public void exitWindowFullscreen() {
        if (!mIfCurrentIsFullscreen || inlineParent == null) {
            return;
        }
        Activity activity = activityOf(getContext());
        ((ViewGroup) getParent()).removeView(this);
        inlineParent.addView(this, Math.min(inlineIndex, inlineParent.getChildCount()), inlineParams);
        inlineParent = null;
        setBackground(inlineBackground);
        mBackButton.setVisibility(inlineBackVisibility);
        if (activity != null && hidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity instanceof AppCompatActivity && hidActionBar) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
        mIfCurrentIsFullscreen = false;
        updateFullscreenImage();
        GSYVideoManager.instance().setFull(null);
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
    }

    /** Landscape enters window fullscreen and portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape != mIfCurrentIsFullscreen) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        }
    }

    private void updateFullscreenImage() {
        int res = mIfCurrentIsFullscreen ? shrinkImageRes : enlargeImageRes;
        if (res != 0) {
            mFullscreenButton.setImageResource(res);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    // ---- controls for each state; subclasses add to these ----

    private void setState(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPARING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                changeUiToNormal();
        }
        updateStartImage();
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void changeUiToNormal() {
        setViewShowState(mThumbContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mThumbContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mThumbContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mThumbContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    /** Not reached here, since nothing buffers; kept for subclasses. */
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    /** Not reached here, since nothing plays to its end; kept for subclasses. */
    protected void changeUiToCompleteShow() {
        setViewShowState(mThumbContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToError() {
        setViewShowState(mThumbContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }
}
