/*
 * Shows one video item: it loads the content named by the "zxid" intent extra, plays it in a GSY
 * video player with rotation and fullscreen handling, lists more items from the same mediapk under
 * a header view, and opens a paged comment list in a full-screen popup. Data moves from
 * ContentViewModel LiveData, observed in initViewObserver, into the badge, like and collect
 * setters, the player and two adapters. The counters mPage and mCommentPage, compared with
 * initPage, decide whether a result replaces a list or is appended to it. EventBus carries focus
 * changes between screens and reloads the content after login. videoDetailHeaderView and the
 * comment popup are created in initDataAndView and must exist before any observer or event handler
 * touches them.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.BayAreaApplication
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.event.MediaFocusEvent
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.EditSheetDialog
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_videodetail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoDetailActivity : BaseActivity<ContentViewModel, ViewDataBinding>() {

    override val mViewModel: ContentViewModel by viewModels()


    /**
     * Adapter for the related-items list; it stays null until the first non-empty page arrives,
     * and that null check picks creating it over replacing its data.
     */
    private var mAdapter: VideoDetailAdapter? = null

    /**
     * Comment total taken from the content's discount; the popup's dismiss listener uses it to
     * rebuild the badge, and the popup title shows it.
     */
    private var count: Int = 0

    /**
     * Created once in createCommentList; calling showSmartPopupWindow before that would throw
     * because the field is lateinit.
     */
    private lateinit var smartPopupWindow: SmartPopupWindow

    private lateinit var commentView: View

    private var mCommentAdapter: ContentCommentAdapter? = null

    private lateinit var videoDetailHeaderView: VideoDetailHeaderView

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Applies only when the event's mediapk equals the "mediapk" intent extra; without that extra
     * nothing happens. Events posted by this activity's own mFocus observer also arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFocusChanged(event: MediaFocusEvent) {
        intent?.getStringExtra("mediapk")?.let {
            if (event.mediapk == it) {
                videoDetailHeaderView.setAttention(event.isFocus())
            }
        }
    }

    /**
     * Fetching the content again sends it back through the mContent observer, which resets the
     * player, the counters and the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        intent?.getStringExtra("zxid")?.let { mViewModel.getContent(it) }
    }

    override fun initDataAndView() {
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this)
        changeStatusBarTextImgColor(false)
        // Window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = resources.getColor(R.color.black)
        }
        videoDetailHeaderView = VideoDetailHeaderView(this)
        createCommentList()
        initClickListener()
    }

    private fun createCommentList() {
        commentView =
            layoutInflater.inflate(R.layout.view_comment, null)
        smartPopupWindow = SmartPopupWindow.Builder
            .build(this, commentView)
            .setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            .createPopupWindow()

        // The two mask views and the close button all just dismiss the popup.
        commentView.findViewById<View>(R.id.mask).click {
            smartPopupWindow.dismiss()
        }

        commentView.findViewById<View>(R.id.mask2).click {
            smartPopupWindow.dismiss()
        }

        commentView.findViewById<View>(R.id.close).click {
            smartPopupWindow.dismiss()
        }

        // While the popup is open the badge shows a label, so closing it restores the count badge.
        // For example, count 150 shows "99+", and 0 hides the badge.
        smartPopupWindow.setOnDismissListener {
            mTvCommentNum.setBackgroundResource(R.drawable.commentnum_bg)
            mTvCommentNum.setTextColor(resources.getColor(R.color.white))
            if (count > 99) {
                mTvCommentNum.text = "99+"
            } else {
                mTvCommentNum.text = count.toString()
            }
            mTvCommentNum.visibility = if (count == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Comes from the "isShowComment" extra and is cleared after the first popup, so later content
     * emissions do not reopen it.
     */
    var isShowComment: Boolean = false

    /**
     * s is the content id whose comments are requested. Setting mCommentPage back to initPage
     * makes the next successful response go to initCommentData, which replaces the list, instead
     * of being appended.
     */
    internal fun showSmartPopupWindow(s: String) {
        smartPopupWindow.showAtAnchorView(
            line,
            1,
            0,
            true
        )
        mTvCommentNum.visibility = View.VISIBLE
        mTvCommentNum.setBackgroundResource(R.drawable.comment_content_bg)
        mTvCommentNum.setTextColor(resources.getColor(R.color.color_333333))
        mTvCommentNum.text = "正文"
        mCommentPage = initPage
        mViewModel.getCommentList(mCommentPage, loadCommentSize, s)
        isShowComment = false
    }

    /**
     * Next comment page to request; it moves forward only after a non-empty page.
     */
    private var mCommentPage = 1
    private val loadCommentSize = 20

    /**
     * With no items, noData is shown and the page counter is not advanced. Otherwise the adapter
     * is built on the first call and its data replaced on later opens. Loading page 1 sets
     * mCommentPage to 2, so load-more asks for page 2 and its result goes to loadCommentMoreData.
     */
    private fun initCommentData(it: Page<Comment>?) {
        if (it?.list.isNullOrEmpty()) {
            commentView.findViewById<View>(R.id.noData).visibility = View.VISIBLE
            return
        } else {
            commentView.findViewById<View>(R.id.noData).visibility = View.GONE
        }

        // The title uses the content's discount total, not the number of rows loaded.
        commentView.findViewById<TextView>(R.id.mNum).text = "评论 " + count

        if (mCommentAdapter == null) {

            commentView.findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager =
                LinearLayoutManager(this)

            // The list is non-null here because the null or empty case returned above.
            mCommentAdapter =
                ContentCommentAdapter(this, it!!.list.toMutableList())

            commentView.findViewById<RecyclerView>(R.id.commentRecyclerView).adapter =
                mCommentAdapter

            mCommentAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
            // Load-more uses content.id, so nothing is requested while content is still null.
            mCommentAdapter?.setOnLoadMoreListener {
                content?.let {
                    mViewModel.getCommentList(mCommentPage, loadCommentSize, it.id)
                }
            }
        } else {
            mCommentAdapter?.setNewData(it!!.list.toMutableList())
        }
        mCommentPage++
    }

    /**
     * An empty page ends paging through loadNoMoreData without advancing the counter.
     */
    private fun loadCommentMoreData(it: Page<Comment>?) {
        if (it?.list.isNullOrEmpty()) {
            mCommentAdapter?.loadNoMoreData()
        } else {
            mCommentAdapter?.addData(it!!.list.toMutableList())
            mCommentAdapter?.loadMoreSuccess()
            mCommentPage++
        }
    }


    /**
     * Rebuilt for each content and checked with isInitialized wherever it may not exist yet.
     */
    private lateinit var orientationUtils: OrientationUtils
    /**
     * isPlay becomes true in onPrepared and gates the release in onDestroy and the rotation
     * handling. isPause follows onPause and onResume.
     */
    private var isPlay: Boolean = false
    private var isPause: Boolean = false

    /**
     * This can run again for each content emission, so the old orientation listener is released
     * before a new OrientationUtils is bound to the same player.
     */
    internal fun initVideoPlayer(content: Content) {

        gsyVideoPlayer.setContent(content)
        if (::orientationUtils.isInitialized) {
            orientationUtils.releaseListener()
        }
        orientationUtils = OrientationUtils(this, gsyVideoPlayer)
        //初始不可旋转
        orientationUtils!!.isEnable = false

        // The thumbnail ImageView is handed to the builder first and filled with the cover by
        // Glide after build.
        val gsyVideoOption = GSYVideoOptionBuilder()
        val imageView = ImageView(this)
        imageView.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        gsyVideoOption.setThumbImageView(imageView)
            .setIsTouchWiget(false)
            .setShrinkImageRes(R.mipmap.icon_shrink)
            .setEnlargeImageRes(R.mipmap.icon_fullscreen)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setThumbPlay(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setLooping(false)
            .setUrl(content.videourl)
            .setCacheWithPlay(true)
            .setVideoTitle("")
            .setVideoAllCallBack(object : GSYSampleCallBack(), VideoAllCallBack {

                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils?.isEnable = true
                    isPlay = true
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[0])
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[1])
                    // Returns the screen to portrait when fullscreen is left by any route.
                    orientationUtils?.backToProtVideo()
                }


            })
            .setLockClickListener(object : LockClickListener {
                // A locked screen disables rotation, and unlocking enables it again.
                override fun onClick(view: View?, lock: Boolean) {
                    orientationUtils?.isEnable =
                        !lock
                }
            }).build(gsyVideoPlayer)

        GlideUtils.loadImage(
            this,
            content?.coverurl ?: "",
            R.drawable.img_r_def_bg,
            R.drawable.img_r_def_bg,
            imageView
        )

        // Resolves the orientation, saves the content in BayAreaApplication.content and opens
        // window fullscreen. The title view then toggles: if it is empty it gets content.title,
        // otherwise it is cleared.
        gsyVideoPlayer.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()

            BayAreaApplication.content = content
            gsyVideoPlayer.startWindowFullscreen(this@VideoDetailActivity, true, true)
            if (gsyVideoPlayer.findViewById<TextView>(R.id.title).text.isNullOrEmpty()) {
                gsyVideoPlayer.findViewById<TextView>(R.id.title).text = content.title
            } else {
                gsyVideoPlayer.findViewById<TextView>(R.id.title).text = ""
            }

        }
    }

    /**
     * Orientation is reset first. If backFromWindowFull returns true, the press only left
     * fullscreen and the activity stays open.
     */
    override fun onBackPressed() {
        // The player may not be set up yet if the content has not loaded
        if (::orientationUtils.isInitialized) {
            orientationUtils.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Pause and resume go to currentPlayer, and isPause records the state for
     * onConfigurationChanged.
     */
    override fun onPause() {
        gsyVideoPlayer.currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        gsyVideoPlayer.currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The player is released only once playback was prepared.
        if (isPlay) gsyVideoPlayer.currentPlayer.release()
        if (::orientationUtils.isInitialized) {
            orientationUtils.releaseListener()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            gsyVideoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }


    /**
     * Each action reads the current content and does nothing until content has loaded. A like is
     * sent with the code 104.
     */
    private fun initClickListener() {
        videoDetailHeaderView.onAttentionClick = {
            content?.let {
                mViewModel.focus(it.isfocus, it.mediapk)
            }
        }
        mLike.click {
            content?.let {
                mViewModel.like(it.isvote, it.id, 104)
            }
        }
        mTvCollect.click {
            content?.let {
                mViewModel.collect(it.iscollect, it.id)
            }
        }

        mTvShare.click {
            showShareDialog()
        }

        mEdtComment.click {
            // A user who is not logged in gets a TokenExpired event and no comment dialog.
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            showEditSheetDialog()
        }
    }

    /**
     * Created once. Its submit callback reads content when submit happens, so a comment is posted
     * against the latest loaded item together with the value passed to onSubmitClick.
     */
    private var editSheetDialog: EditSheetDialog? = null

    private fun showEditSheetDialog() {
        if (editSheetDialog == null) {
            editSheetDialog = EditSheetDialog(
                this,
                R.style.BottomSheetEdit
            )
            editSheetDialog!!.onSubmitClick = {
                content?.let { it1 -> mViewModel.comment(it1.id, it1.title, it, it1.type) }
            }
        }
        editSheetDialog!!.show()
    }


    /**
     * Shared page size and counters for the related list; mPage is the next page to request.
     */
    private val initPage: Int = 1
    private var mPage: Int = 1
    private val loadSize = 20

    override fun initViewObserver() {
        super.initViewObserver()

        // getStringExtra gives null when the extra is missing, and that null goes to both
        // requests.
        val video = intent.getStringExtra("zxid")
        // Records user action 102 for this item before fetching it.
        mViewModel.userAction(102, video)
        mViewModel.getContent(video)

        isShowComment = intent.getBooleanExtra("isShowComment", false)

        mTvCommentIcon.click {
            showSmartPopupWindow(video)
        }

        // Only a non-null value from getContentIfNotHandled is applied. It stores content,
        // refreshes the badge, like, collect, player and header, requests related items, and opens
        // comments if the extra asked for it.
        mViewModel.mContent.observe(this, {
            it.getContentIfNotHandled()?.let {
                this.content = it
                setDisCount(it)
                content?.mediapk?.let {
                    mViewModel.getContentDetailList(it, 1, mPage, loadSize)
                }

                // A pull-to-refresh resets mPage to initPage, so the next SUCCESS replaces the
                // list rather than appending to it.
                mRefreshLayout.setOnRefreshListener {
                    mPage = initPage
                    content?.mediapk?.let {
                        mViewModel.getContentDetailList(it, 1, mPage, loadSize)
                    }
                }
                setVote(it)
                setCollet(it)
                initVideoPlayer(it)
                videoDetailHeaderView.setData(it)
                if (isShowComment) {
                    showSmartPopupWindow(it.id)
                }
            }
        })

        mViewModel.mMedia.observe(this, {
            when (it.status) {
                Status.LOADING -> {
                    // During load-more the adapter shows its own footer, so the refresh spinner
                    // runs only for the first load or a pull-to-refresh.
                    if (mAdapter?.isLoading == true) {
                        // 上拉加载
                    } else {
                        // 初始化加载 & 下拉刷新
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // Example: with mPage 1 the result goes to initData and mPage becomes 2; the
                    // next SUCCESS goes to loadMoreData.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                Status.ERROR, Status.FAIL -> {
                    showLoadErrorView()
                }
            }
        })

        // Only SUCCESS is handled for comments; loading and error states change nothing.
        mViewModel.mCommentList.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    if (mCommentPage == initPage) {
                        initCommentData(it.data)
                    } else {
                        loadCommentMoreData(it.data)
                    }
                }
            }
        })

        // Updates isfocus locally, redraws the header and posts MediaFocusEvent so other
        // subscribers, this activity included, stay in step.
        mViewModel.mFocus.observe(this, {
            val isFocus = it.getContentIfNotHandled() ?: return@observe
            content?.let {
                it.isfocus = if (isFocus) 1 else 0
                videoDetailHeaderView.setData(it)
                EventBus.getDefault().post(
                    MediaFocusEvent(
                        it.mediapk,
                        it.isfocus
                    )
                )
            }
        })

        // Any handled vote sets isvote to 1 and adds one. For example, 999 becomes 1000, which
        // setVote shows as "999+".
        mViewModel.mVote.observe(this, {
            it.getContentIfNotHandled() ?: return@observe
            content?.let {
                it.isvote = 1
                it.votenum += 1
                setVote(it)
            }
        })

        mViewModel.mCollectAction.observe(this, {
            val isCollect = it.getContentIfNotHandled() ?: return@observe
            content?.let {
                it.iscollect = if (isCollect) 1 else 0
                setCollet(it)
            }
        })
    }

    /**
     * Latest loaded item; it stays null until the first mContent emission.
     */
    var content: Content? = null


    /**
     * An empty list changes nothing and does not advance mPage. On the first non-empty page the
     * adapter is created with the header view at index 0 and a load-more listener keyed on
     * content.mediapk.
     */
    private fun initData(it: List<Content>?) {
        if (!it.isNullOrEmpty()) {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mRecyclerView.layoutManager = LinearLayoutManager(this)
                mAdapter = VideoDetailAdapter(this, it.toMutableList())
                mRecyclerView.adapter = mAdapter

                mAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter?.addHeaderView(
                    videoDetailHeaderView.rootView,
                    0,
                    LinearLayout.VERTICAL
                )
                mAdapter?.setOnLoadMoreListener {
                    content?.mediapk?.let {
                        mViewModel.getContentDetailList(it, 1, mPage, loadSize)
                    }
                }
            } else {
                mAdapter?.setNewData(it.toMutableList())
            }
            mPage++
        }
    }

    /**
     * An empty page ends paging; otherwise the rows are appended and mPage advances.
     */
    private fun loadMoreData(it: List<Content>?) {
        if (it.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    /**
     * A failed load-more shows the footer error, and any other failure stops the spinner. The
     * error view appears only when the adapter has no rows.
     */
    private fun showLoadErrorView() {
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }

        if (mAdapter?.mData.isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }

    /**
     * Example: discount 0 hides the badge, 42 shows "42", and 120 shows "99+".
     */
    internal fun setDisCount(it: Content) {
        count = it.discount
        mTvCommentNum.visibility = if (it.discount > 0) View.VISIBLE else View.GONE
        if (it.discount > 99) {
            mTvCommentNum.text = "99+"
        } else {
            mTvCommentNum.text = it.discount.toString()
        }
    }

    /**
     * A count of 0 shows empty text and anything over 999 shows "999+"; the icon follows isvote.
     */
    internal fun setVote(it: Content) {
        if (it.votenum == 0) {
            mTvLikeNum.text = ""
        } else if (it.votenum > 999) {
            mTvLikeNum.text = "999+"
        } else {
            mTvLikeNum.text = it.votenum.toString()
        }

        if (it.isvote == 0) {
            mLikeIcon.setImageResource(R.mipmap.icon_praise_bottom)
        } else {
            mLikeIcon.setImageResource(R.mipmap.icon_praise_bottom_click)
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so each icon is sized to 17dp square
     * and placed in the left slot.
     */
    internal fun setCollet(it: Content) {
        if (it.iscollect == 0) {
            val drawableRight = resources.getDrawable(R.mipmap.icon_collect_bottom)
            drawableRight.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_17).toInt())
            mTvCollect.setCompoundDrawables(drawableRight, null, null, null)
        } else {
            val drawableRight = resources.getDrawable(R.mipmap.icon_collect_bottom_click)
            drawableRight.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_17).toInt())
            mTvCollect.setCompoundDrawables(drawableRight, null, null, null)
        }
    }

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * The dialog and its listener are built once, and the listener handles no callback. Each show
     * sets MainActivity.shareId and the title, description, share link and cover from content.
     * With no content nothing is shown.
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object : ShareListener {
                override fun shareCopyLink() {

                }

                override fun sharePYQ() {

                }

                override fun shareQQ() {

                }

                override fun shareWeiBo() {

                }

                override fun shareWX() {

                }

                override fun dismiss() {

                }

            })
        }
        content?.let {
            MainActivity.shareId = it.id
            shareBottomSheetDialog!!.setContent(it.title, it.desc, H5Address.SHARE + "${it.id}?share=app", it.coverurl)
            shareBottomSheetDialog!!.show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_videodetail
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
