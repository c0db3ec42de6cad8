/*
 * Shows one channel's video posts as a paged, pull-to-refresh list with a banner header, and plays
 * each post's video inline through the shared GSYVideoManager. onFragmentFirstVisible, refresh,
 * retry and the login and logout events all reset mPage and call setNewsList. The view model's
 * results come back through LiveData observers, which use mPage to choose between building or
 * replacing the first page and appending a later one. mPage advances only after a non-empty
 * success. The adapter binds rows and forwards clicks to lambdas that the fragment sets, and those
 * lambdas call the view model. Its like and follow results return through observers that redraw
 * rows, where data index i is adapter row i+1 because of the banner. Videos are released on
 * refresh, retry, pause, destroy and when the playing row scrolls away.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.solvomex.bayareamsg.BayAreaApplication
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.event.LogoutEvent
import com.solvomex.bayareamsg.model.event.MediaFocusEvent
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.play.SmallVideoPlayer
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import kotlinx.android.synthetic.main.fragment_homecontent.*
import kotlinx.android.synthetic.main.item_home_video.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeVideoFragment() :
    BaseLazyFragment<HomeViewModel, ViewDataBinding>() {
    /**
     * Puts the channel in the arguments bundle, because Android recreates fragments through the
     * no-argument constructor and only the arguments survive.
     */
    constructor(channel: String) : this() { arguments = bundleOf("channel" to channel) }
    /**
     * Throws if the arguments or the "channel" key are missing, so every instance must come from
     * the secondary constructor.
     */
    val channel get() = requireArguments().getString("channel")!!

    override val mViewModel: HomeViewModel by viewModels()

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null


    private var mAdapter: HomeVideoAdapter? = null
    private val initPage = 1
    /**
     * The next page to request. The observers compare it with initPage while a load is in flight,
     * to tell a first-page load from a load-more. It only advances after a non-empty result, so a
     * failed or empty load asks for the same page again.
     */
    private var mPage = initPage
    private val loadSize = 20
    /**
     * Created in initViewObserver and destroyed in onDestroy, so initViewObserver must run before
     * the fragment is destroyed.
     */
    private lateinit var bannerHeaderView: BannerHeaderView

    private var skeletonScreen: SkeletonScreen? = null
    override fun initDataAndView() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                // Stops any playing video before the list is reloaded from page 1.
                GSYVideoManager.releaseAllVideos()
                setNewsList()
            }
        }
        // Retry from the error or empty view restarts at page 1 and shows the content view at
        // once. The mMedia observer then shows the skeleton, the error view or the data.
        mStateLayout.setOnErrorClick {
            mPage = initPage
            GSYVideoManager.releaseAllVideos()
            setNewsList()
            mStateLayout.showContentView()
        }
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            GSYVideoManager.releaseAllVideos()
            setNewsList()
            mStateLayout.showContentView()
        }
        // With no item animator, the notifyItemChanged calls below rebind rows in place, with no
        // change animation.
        mRecyclerView.itemAnimator = null
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            // 正在播放的条目滑出屏幕时释放视频
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition: Int =
                    layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition: Int =
                    layoutManager.findLastVisibleItemPosition()
                // playPosition is the data index that setVideo passed to setPlayPosition, so +1
                // gives its adapter row. If data item 3 (row 4) is playing and rows 6 to 10 are
                // visible, then 4 < 6 and the video is released.
                val visiblePosition: Int =
                    GSYVideoManager.instance().playPosition
                val visiableTag = GSYVideoManager.instance().playTag
                // Only acts when the manager's play tag equals the TAG that setVideo gave this
                // adapter's players.
                if (visiableTag == mAdapter?.TAG) {
                    if (visiblePosition + 1 < firstVisibleItemPosition || visiblePosition + 1 > lastVisibleItemPosition) {
                        // A video in fullscreen keeps playing even when its row has left the
                        // screen.
                        if (GSYVideoManager.isFullState(mActivity)) {
                            return
                        }
                        GSYVideoManager.releaseAllVideos()
                        // Rebinds the released row so setVideo sets up its player again.
                        mAdapter?.notifyItemChanged(visiblePosition + 1)
                    }
                }
            }
        })

    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        // Built before any data arrives. initData later adds it to the adapter as the header.
        bannerHeaderView = BannerHeaderView(mActivity)
        mViewModel.mBanner.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Only SUCCESS is handled, so a failed banner request leaves the current
                    // banner as it was.
                    bannerHeaderView.setData(it.data?.toMutableList())
                }
            }
        })
        mViewModel.mMedia.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The skeleton and the spinner are only for the first page. Later pages use
                    // the adapter's load-more footer.
                    if (mPage == initPage) {
                        mRefreshLayout.isRefreshing = true
                        skeletonScreen = Skeleton.bind(mRecyclerView)
                            .adapter(mAdapter)
                            .shimmer(false)
                            .frozen(true)
                            .count(10)
                            .load(R.layout.item_home_video_skeleton)
                            .show()
                    }
                }

                // Both failure kinds clear the skeleton and spinner. A first page shows the error
                // view; a later page offers a retry in the footer.
                Status.FAIL, Status.ERROR -> {
                    skeletonScreen?.hide()
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()
                }
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    // mPage still holds the page that was requested here, because initData and
                    // loadMoreData advance it after this check.
                    if (mPage == initPage)
                        initData(it.data)
                    else
                        loadMoreData(it.data)
                }
            }
        })
        mViewModel.mLikeStateChanged.observe(this, Observer {
            // Only a payload not yet handled is applied. It replaces that data item and redraws
            // its row.
            it.getContentIfNotHandled()?.let {
                mAdapter?.notifyOnceItem(it, it.postion)
            }
        })
        mViewModel.mMediaChanged.observe(this, Observer {
            // Updates the follow state of every row of the same media, not just the one that was
            // clicked.
            it.getContentIfNotHandled()?.let { data ->
                mAdapter?.notifyAttention(data.mediapk, data.isfocus, data.postion)
            }
        })


    }

    /**
     * The first load runs when the lazy base fragment first becomes visible.
     */
    override fun onFragmentFirstVisible() {
        mPage = initPage
        setNewsList()
    }

    /**
     * Requests page mPage with loadSize (20) items. Every call, load-more included, also asks for
     * the banner again, as page 1 with 5 items.
     */
    private fun setNewsList() {
        mViewModel.getNewsList(channel, mPage, loadSize, 1.toString())
        mViewModel.getBanner(channel, 1, 5)
    }

    /**
     * Handles a first-page result. When it is empty, the empty view is shown and mPage stays at 1,
     * so tapping it asks for page 1 again.
     */
    private fun initData(it: List<Content>?) {
        if (it.isNullOrEmpty()) {
            mStateLayout.emplyMessage(
                "暂无内容",
                R.mipmap.icon_empty_collect
            )
        } else {
            mStateLayout.showContentView()

            // The adapter, its footer, its banner header and its click lambdas are wired once.
            // Later first-page results reuse the same adapter.
            if (mAdapter == null) {
                mAdapter = HomeVideoAdapter(mActivity, it.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setOnLoadMoreListener {
                    setNewsList()
                }
                // The banner becomes the row before all data rows. This is why data index i is
                // redrawn as adapter row i+1 throughout the file.
                mAdapter!!.addHeaderView(bannerHeaderView.getRootView(), 0, 1)
                mAdapter!!.onAttentionClick = { data, i ->
                    mViewModel.focus(data, i)
                }
                mAdapter!!.onLikeClick = { data, i ->
                    mViewModel.like(data, i)
                }
                // Stores the post id in MainActivity.shareId before the share dialog opens.
                mAdapter!!.onShareClick = { data, i ->
                    MainActivity.shareId = data.id
                    showShareDialog(data)
                }

                mAdapter!!.onStartPlayClick = { data, i ->
                    mViewModel.userAction(102, data.id)
                }
            } else {
                // Setting the adapter again takes it back from the skeleton's adapter. The new
                // LayoutManager starts the list at its top before the new data is set.
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(it.toMutableList())
            }
            // After a non-empty first page, the next request asks for page 2.
            mPage++
        }
    }

    private fun showShareDialog(data: Content) {
        // The dialog is created once and reused. Only its content changes from one share to the
        // next.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                mActivity.let {
                    ShareBottomSheetDialog(it, object : ShareListener {
                        override fun dismiss() {

                        }

                        override fun shareCopyLink() {

                        }

                        override fun sharePYQ() {

                        }

                        override fun shareQQ() {

                        }

                        override fun shareWX() {

                        }

                        override fun shareWeiBo() {

                        }

                    })
                }
        }
        // The share link is H5Address.SHARE followed by the id and "?share=app". For id 42 it ends
        // in "42?share=app".
        shareBottomSheetDialog!!.setContent(
            data.title,
            data.desc,
            H5Address.SHARE + "${data.id}" + "?share=app",
            data.coverurl
        )
        shareBottomSheetDialog!!.show()
    }

    private fun loadMoreData(it: List<Content>?) {
        // An empty page marks the footer as having no more data, and mPage is not advanced.
        // Otherwise the rows are appended and mPage advances, so after pages 1 and 2 it is 3.
        if (it.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }


    /**
     * An inner class, so its rows can use the fragment's mActivity and startActivity.
     */
    open inner class HomeVideoAdapter(mContext: Context, mData: MutableList<Content>) :
        BaseRecyclerViewAdapter<Content>(mContext, mData) {
        /**
         * Given to each player as its play tag, and compared with the manager's tag in the scroll
         * listener.
         */
        var TAG: String = "HomeVideoAdapter"

        override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            HomeVideoViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_video,
                    parent,
                    false
                )
            )

        /**
         * position is an index into mData, not an adapter row. The click lambdas capture it when
         * the row is bound, and the notify calls rebind rows to keep it current.
         */
        override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            mData[position].let { data ->
                val path = data.mediapicurl ?: ""
                GlideUtils.loadCircleImage(
                    mContext,
                    path,
                    R.drawable.pay_unclick_bg,
                    R.drawable.pay_unclick_bg,
                    holder.itemView.mIcon
                )

                holder.itemView.mChanelName.text = data.media

                holder.itemView.mBtnAttention.click {
                    // The lambdas are lateinit and are only assigned after the adapter is built,
                    // so this check stops a click from throwing
                    // UninitializedPropertyAccessException.
                    if (::onAttentionClick.isInitialized) {
                        onAttentionClick.invoke(data, position)
                    }
                }


                setAttention(data.isfocus, holder.itemView.mBtnAttention)

                setVote(data, holder.itemView.mTvLikeNum)

                // The comment count is hidden at 0 and capped above 99: 150 shows "99+" and 99
                // shows "99".
                holder.itemView.mTvCommentNum.visibility =
                    if (data.discount > 0) View.VISIBLE else View.GONE

                if (data.discount > 99) {
                    holder.itemView.mTvCommentNum.text = "99+"
                } else {
                    holder.itemView.mTvCommentNum.text = data.discount.toString()
                }
                holder.itemView.mTvLikeNum.text = data.votenum.toString()

                holder.itemView.mTvLikeNum.click {
                    if (::onLikeClick.isInitialized) {
                        onLikeClick.invoke(data, position)
                    }
                }


                holder.itemView.mIvMore.click {
                    if (::onShareClick.isInitialized) {
                        onShareClick.invoke(data, position)
                    }
                }

                // The comment icon opens the post with the extra true argument. A tap anywhere
                // else on the row opens it without that argument.
                holder.itemView.mTvCommentIcon.click {
                    HandlerContentType.startActivity(mContext, data, true)
                }

                holder.itemView.click {
                    HandlerContentType.startActivity(mContext, data)
                }

                // The avatar opens MediaActivity with the post's media name, key, icon and follow
                // state.
                holder.itemView.mIcon.click {
                    val intent = Intent(mActivity, MediaActivity::class.java)
                    intent.putExtra("media", data.media)
                    intent.putExtra("mediapk", data.mediapk)
                    intent.putExtra("mediaIcon", data.mediapicurl)
                    intent.putExtra("isFocus", data.isfocus)
                    startActivity(intent)
                }


                setVideo(holder, data, position)
            }


        }

        /**
         * Set by the fragment in initData. The players and views only invoke them once the
         * isInitialized check passes.
         */
        lateinit var onAttentionClick: (data: Content, position: Int) -> Unit

        lateinit var onLikeClick: (data: Content, position: Int) -> Unit

        lateinit var onShareClick: (data: Content, position: Int) -> Unit

        lateinit var onStartPlayClick: (data: Content, position: Int) -> Unit

        /**
         * Configures this row's inline player. If the manager's play position equals this data
         * index, it returns early and leaves that player untouched.
         */
        private fun setVideo(
            holder: RecyclerView.ViewHolder,
            data: Content,
            position: Int
        ) {
            val gsyVideoPlayer =
                holder.itemView.findViewById<SmallVideoPlayer>(R.id.videoView)
            val currentVideoPosition = GSYVideoManager.instance().playPosition
            if (currentVideoPosition == position) {
                return
            }

            gsyVideoPlayer.getmFinish().visibility = View.GONE
            gsyVideoPlayer.setContent(data)

            // A new thumbnail view is made on every bind, cropped to fill the player's height.
            val imageView = ImageView(mContext)
            imageView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideUtils.loadRoundImage(
                mContext, data.coverurl, R.drawable.pay_unclick_bg_black,
                R.drawable.pay_unclick_bg_black,
                imageView = imageView
            )

            // setPlayTag and setPlayPosition record the TAG and the data index that the scroll
            // listener reads back from GSYVideoManager.
            val gsyVideoOption = GSYVideoOptionBuilder()
            gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(false)
                .setShrinkImageRes(R.mipmap.icon_shrink)
                .setEnlargeImageRes(R.mipmap.icon_fullscreen)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setThumbPlay(true)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setLooping(false)
                .setUrl(data.videourl)
                .setCacheWithPlay(true)
                .setVideoTitle(data.title)
                .setPlayTag(TAG)
                .setReleaseWhenLossAudio(false)
                .setPlayPosition(position)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    // Reports the start tap to onStartPlayClick, which the fragment sends to the
                    // view model as user action 102.
                    override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                        super.onClickStartIcon(url, *objects)
                        if (::onStartPlayClick.isInitialized) {
                            onStartPlayClick.invoke(data, position)
                        }
                    }
                }).build(gsyVideoPlayer)


            gsyVideoPlayer.share.visibility = View.GONE


            gsyVideoPlayer.backButton.visibility = View.GONE

            // 进入大屏播放
            gsyVideoPlayer.fullscreenButton.click {
                LogUtils.d("share", "fullscreenButton")
                // After going fullscreen, the post's data is set on the player again and stored in
                // BayAreaApplication.content.
                gsyVideoPlayer.startWindowFullscreen(getContext(), false, true)
                gsyVideoPlayer.setContent(data)
                BayAreaApplication.content = data
            }

        }

        /**
         * Replaces one data item and redraws its row: data index 0 is row 1, because the banner is
         * row 0.
         */
        fun notifyOnceItem(news: Content, position: Int) {
            mData[position] = news
            LogUtils.d("notifyOnceItem", "news:${position}")
            notifyItemChanged(position + 1)
        }

        /**
         * An isfocus of 0 shows the "follow" style. Any other value shows the "following" style.
         */
        private fun setAttention(it: Int, text: TextView) {
            if (it == 0) {
                text.text = "关注"
                text.setTextColor(mContext.resources.getColor(R.color.white))
                text.background = mContext.resources.getDrawable(R.drawable.btn_attention_bg)
            } else {
                text.text = "已关注"
                text.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                text.background =
                    mContext.resources.getDrawable(R.drawable.btn_attention_bg_skeleton)
            }
        }

        /**
         * An isvote of 0 shows the plain praise icon and any other value shows the clicked one.
         * setCompoundDrawables needs explicit bounds, so both icons are sized to the dp_17
         * dimension on each side.
         */
        private fun setVote(it: Content, text: TextView) {
            text.text = it.votenum.toString()
            if (it.isvote == 0) {
                val drawable = mContext.resources.getDrawable(R.mipmap.icon_praise_bottom)
                drawable.setBounds(
                    0,
                    0,
                    mContext.resources.getDimension(R.dimen.dp_17).toInt(),
                    mContext.resources.getDimension(R.dimen.dp_17).toInt()
                )
                text.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
            } else {
                val drawable = mContext.resources.getDrawable(R.mipmap.icon_praise_bottom_click)
                drawable.setBounds(
                    0,
                    0,
                    mContext.resources.getDimension(R.dimen.dp_17).toInt(),
                    mContext.resources.getDimension(R.dimen.dp_17).toInt()
                )
                text.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
            }
        }

        /**
         * Every item with a matching mediapk takes the new isfocus. With three posts from one
         * media, all three change.
         */
        fun notifyAttention(mediapk: String, isfocus: Int, postion: Int) {
            for (index in 0 until mData.size) {
                if (mData[index].mediapk == mediapk) {
                    mData[index].isfocus = isfocus
                }
            }
            // All data rows are redrawn, because any number of them may have changed. They start at
            // row 1, after the banner header.
            notifyItemRangeChanged(1, mData.size)
        }

    }

    /**
     * Has no fields of its own. The row's views are reached through the synthetic itemView
     * properties.
     */
    private class HomeVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Stops inline playback whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.releaseAllVideos()
    }

    override fun onFragmentVisibleToUser() {
    }


    /**
     * A login reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        mPage = initPage
        setNewsList()
    }


    /**
     * A logout also reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        mPage = initPage
        setNewsList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFocusChanged(event: MediaFocusEvent) {
        // A follow change from another screen updates every row of that media.
        mAdapter?.notifyAttention(event.mediapk, event.isFocus(),0)
    }


    /**
     * Releases the players, unregisters from EventBus and destroys the banner. This needs
     * initViewObserver to have created bannerHeaderView.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        EventBus.getDefault().unregister(this)
        bannerHeaderView.destroy()
    }


    /**
     * The layout that holds mRefreshLayout, mStateLayout and mRecyclerView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_homecontent
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

}
