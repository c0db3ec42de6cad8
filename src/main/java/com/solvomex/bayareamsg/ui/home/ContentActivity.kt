/*
 * Shows one content item chosen by the "zxid" intent extra. The view model fetches it, and the
 * mContent observer pushes the result into the web view, the header view, the media bar and the
 * bottom action bar (comment count, vote, collect, follow). Comments arrive in pages of loadSize,
 * and mPage holds the next page to request: the first successful non-empty page replaces the list
 * and later pages append to it. Follow state is shared with other screens through MediaFocusEvent,
 * which the mFocus observer posts and onFocusChanged receives. EventBus registration in
 * initDataAndView is paired with unregistering in onDestroy, which also tears down the web view.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.event.MediaFocusEvent
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.EditSheetDialog
import com.solvomex.bayareamsg.widget.LongClickWebView
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentActivity :
    BaseActivity<ContentViewModel, ViewDataBinding>() {
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }
    /**
     * Last comment count stored by setDisCount. The scroll listener reads it to restore the badge
     * text when the list returns to the top.
     */
    private var count: Int = 0
    override val mViewModel: ContentViewModel by viewModels()
    override fun getLayoutId(): Int {
        return R.layout.activity_content
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    private var editSheetDialog: EditSheetDialog? = null
    private lateinit var simpleLoadMoreView: SimpleLoadMoreView
    private lateinit var contentHeaderView: ContentHeaderView
    /**
     * Assigned in onStart from the "zxid" extra. Being lateinit, reading it before onStart has run
     * throws.
     */
    private lateinit var zxId: String
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    val initPage = 1
    /**
     * Next comment page to request. It is reset to initPage whenever content arrives and advances
     * by one only after a non-empty page. For example, after page 1 loads it is 2, so load-more
     * asks for page 2.
     */
    var mPage = initPage
    var mAdapter: ContentCommentAdapter? = null
    var content: Content? = null
    val loadSize = 20
    /**
     * Runs each time the activity becomes visible, so the content is fetched again on every
     * return. Through the mContent observer, that also resets paging and reloads the first comment
     * page.
     */
    override fun onStart() {
        super.onStart()

        zxId = intent.getStringExtra("zxid")


        mViewModel.getContent(zxId)
    }

    /**
     * Delivered on the main thread. Events are applied only when the intent carries a "mediapk"
     * extra equal to the event's mediapk. Because this activity is itself registered, its own post
     * from the mFocus observer also arrives here when the extra matches, redrawing the same state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFocusChanged(event: MediaFocusEvent) {
        intent?.let {
            val mediaPk = it.getStringExtra("mediapk")
            mediaPk?.let {
                if (event.mediapk == mediaPk) {
                    setAttention(event.isFocus())
                }
            }
        }
    }

    override fun initDataAndView() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)

        simpleLoadMoreView = SimpleLoadMoreView(this)
        val mToolbar = findViewById<View>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setRightImgIsShow(true)
            .setRightImgClickListener {
                showShareDialog()
            }

        contentHeaderView = ContentHeaderView(this)
        // Inserting at index 1 places the header directly after the first existing child of
        // normalView.
        findViewById<ViewGroup>(R.id.normalView).addView(contentHeaderView.getRootView(), 1)

        //资讯详情
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager = LinearLayoutManager(this)
        // Each handler reads content at click time, so taps made before content loads do nothing.
        // The call is repeated once content arrives.
        initClickListener()
        setMeiaBar()
        mViewModel.userAction(101, intent.getStringExtra("zxid"))
        // A payload is used only when getContentIfNotHandled returns non-null. The setters receive
        // the item directly, and it is stored in content for click handlers and the other
        // observers.
        mViewModel.mContent.observe(this, { event ->
            event.getContentIfNotHandled()?.let {
                ContentMessageUtils.initContent(
                    content = it, webView = findViewById(R.id.locationWebView)!!,
                    mViewModel = mViewModel
                )
                setDisCount(it)
                setVote(it)
                setCollet(it)
                setTitle(it)
                contentHeaderView.setInfo(it)
                content = it
                initClickListener()
                // mPage is reset before page 1 is requested, so the comment-list observer treats
                // the reply as a fresh list rather than appending it.
                mPage = initPage
                mViewModel.getCommentList(initPage, loadSize, it.id)
            }
        })
        // The Boolean payload maps to 1 or 0; for example, true gives isfocus = 1, redraws both
        // follow buttons and posts the new state. If content has not loaded yet, the result is
        // dropped.
        mViewModel.mFocus.observe(this, object : Observer<Event<*>> {
            override fun onChanged(t: Event<*>) {
                val contentIfNotHandled = t.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    var focus = if (contentIfNotHandled as Boolean) {
                        1
                    } else {
                        0
                    }
                    content?.let {
                        it.isfocus = focus
                        setAttention(it.isfocus)
                        EventBus.getDefault()
                            .post(MediaFocusEvent(it.mediapk, it.isfocus))
                    }
                }
            }
        })
        // The Boolean payload's value is not read. Any non-null result sets isvote to 1 and adds
        // one to votenum; for example, 999 becomes 1000 and setVote then shows "999+".
        mViewModel.mVote.observe(this, object : Observer<Event<*>> {
            override fun onChanged(t: Event<*>) {
                val contentIfNotHandled = t.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    contentIfNotHandled as Boolean
                    content?.let {
                        it.isvote = 1
                        it.votenum = it.votenum + 1
                        setVote(it)
                    }

                }
            }
        })
        // Maps the Boolean payload to iscollect 1 or 0 and redraws the collect icon, dropping the
        // result when content is null.
        mViewModel.mCollectAction.observe(this, object : Observer<Event<*>> {
            override fun onChanged(t: Event<*>) {
                val contentIfNotHandled = t.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    var isCollect = if (contentIfNotHandled as Boolean) {
                        1
                    } else {
                        0
                    }
                    content?.let {
                        it.iscollect = isCollect
                        setCollet(it)
                    }
                }
            }
        })
        // Only SUCCESS is handled, so any other status leaves the list and mPage untouched.
        mViewModel.mCommentList.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    // A result is treated as a fresh list only while no non-empty page has been
                    // taken since the content last loaded. Later results are appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
            }
        })
    }

    /**
     * The badge is hidden when the count is 0 or below and capped above 99. For example, 42 shows
     * "42" and 150 shows "99+".
     */
    internal fun setDisCount(content: Content) {
        count = content.discount
        contentHeaderView.setCommentNum(content.discount)
        findViewById<TextView>(R.id.mTvCommentNum).visibility =
            if (content.discount > 0) View.VISIBLE else View.GONE
        if (content.discount > 99) {
            findViewById<TextView>(R.id.mTvCommentNum).text = "99+"
        } else {
            findViewById<TextView>(R.id.mTvCommentNum).text = content.discount.toString()
        }
    }

    /**
     * An empty first page shows the no-data state and hides the loading view without advancing
     * mPage. A later result is therefore still treated as a first page. A non-empty page either
     * builds the adapter or replaces its data, then advances mPage.
     */
    private fun initData(data: Page<Comment>?) {
        if (data?.list.isNullOrEmpty()) {
            contentHeaderView.setNoDataVisible(true)
            contentHeaderView.setCommentVisible(false)
            simpleLoadMoreView.getLoadingView().visibility = View.GONE
        } else {
            contentHeaderView.setCommentVisible(true)
            contentHeaderView.setNoDataVisible(false)
            // The adapter and its load-more listener are created once, on the first non-empty
            // first page. Later first pages only swap the data.
            if (mAdapter == null) {
                data?.list?.let {
                    mAdapter = ContentCommentAdapter(this, it.toMutableList())
                }
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setLoadMoreView(simpleLoadMoreView)
                // Reads mPage when load-more fires, not when the listener is set, so it always
                // asks for the page after the last one received.
                mAdapter!!.setOnLoadMoreListener {
                    content?.let {
                        mViewModel.getCommentList(
                            mPage, loadSize,
                            it.id
                        )

                    }
                }
            } else {
                //刷新
                data?.list?.let {
                    mAdapter!!.setNewData(it.toMutableList())
                }
            }
            mPage++
        }
    }

    /**
     * Reached only after a non-empty first page has built the adapter. An empty page marks the end
     * of the list and leaves mPage unchanged. Otherwise the comments are appended, loading is
     * marked done and mPage advances.
     */
    private fun loadMoreData(data: Page<Comment>?) {
        if (data?.list.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            data?.list?.let {
                mAdapter?.addData(it.toMutableList())
            }
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.mTvShare).click {
            showShareDialog()
        }
        findViewById<TextView>(R.id.mBtnAttention).click {
            content?.let {
                mViewModel.focus(it.isfocus, it.mediapk)
            }
        }

        contentHeaderView.getRootView().findViewById<TextView>(R.id.mBtnInfoAttention)
            .click {
                content?.let {
                    mViewModel.focus(it.isfocus, it.mediapk)
                }
            }
        findViewById<TextView>(R.id.mEdtComment).click {


            // Without a login, a TokenExpired event is posted instead of opening the comment
            // editor.
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
            } else {
                showEditSheetDialog()

            }
        }
        // The choice depends on the first visible position, so a tap at the top jumps to position
        // 1 and a tap anywhere else returns to position 0.
        findViewById<RelativeLayout>(R.id.mTvCommentIcon).click {
            val layoutManager = findViewById<RecyclerView>(R.id.mRecyclerView)
                .layoutManager as LinearLayoutManager
            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                // 跳到富文本区
                findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(0)
            } else {
                findViewById<RecyclerView>(R.id.mRecyclerView)
                    .smoothScrollToPosition(1) // 跳到评论区
            }
        }
        findViewById<RelativeLayout>(R.id.mLike).click {
            content?.let {
                mViewModel.like(it.isvote, it.id, 103)
            }
        }
        findViewById<TextView>(R.id.mTvCollect).click {
            content?.let {
                mViewModel.collect(it.iscollect, it.id)
            }
        }

    }

    /**
     * The dialog is built once and reused. Its submit callback reads content when submitted, so it
     * always comments on the item currently loaded.
     */
    private fun showEditSheetDialog() {
        if (editSheetDialog == null) {
            editSheetDialog = EditSheetDialog(
                this,
                R.style.BottomSheetEdit
            )
            editSheetDialog!!.onSubmitClick = { text ->
                content?.let {
                    mViewModel.comment(it.id, it.title, text, it.type)
                }

            }
        }
        editSheetDialog!!.show()
    }

    /**
     * The dialog is created once, but it is filled and shown only when content is loaded. The item
     * id is stored in MainActivity.shareId, and the link is built as H5Address.SHARE + id +
     * "?share=app".
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this, ShowShareDialogListener())
        }
        content?.let {
            MainActivity.shareId = it.id
            shareBottomSheetDialog!!.setContent(
                title = it.title,
                desc = it.desc,
                link = H5Address.SHARE + it.id + "?share=app",
                imgUrl = it.coverurl

            )
            shareBottomSheetDialog!!.show()
        }
    }

    /**
     * An iscollect of 0 selects one icon, and any other value selects the clicked icon. Both get
     * explicit dp_17 square bounds, because setCompoundDrawables draws with the bounds already set
     * on the drawable.
     */
    internal fun setCollet(content: Content) {
        if (content.iscollect == 0) {

            val image =
                resources.getDrawable(R.mipmap.icon_collect_bottom)
            image.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_17).toInt(),
                resources.getDimension(R.dimen.dp_17).toInt()
            )
            findViewById<TextView>(R.id.mTvCollect).setCompoundDrawables(image, null, null, null)

        } else {
            val image =
                resources.getDrawable(R.mipmap.icon_collect_bottom_click)
            image.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_17).toInt(),
                resources.getDimension(R.dimen.dp_17).toInt()
            )
            findViewById<TextView>(R.id.mTvCollect).setCompoundDrawables(image, null, null, null)
        }
    }

    /**
     * A count of 0 shows empty text and counts above 999 show "999+"; for example, 5 shows "5". An
     * isvote of 0 picks the plain icon, and any other value picks the clicked one.
     */
    internal fun setVote(content: Content) {
        if (content.votenum == 0) {
            findViewById<TextView>(R.id.mTvLikeNum).text = ""
        } else if (content.votenum > 999) {
            findViewById<TextView>(R.id.mTvLikeNum).text = "999+"
        } else {
            findViewById<TextView>(R.id.mTvLikeNum).text = content.votenum.toString()
        }
        if (content.isvote == 0) {
            findViewById<ImageView>(R.id.mLikeIcon).setImageResource(R.mipmap.icon_praise_bottom)
        } else {
            findViewById<ImageView>(R.id.mLikeIcon).setImageResource(R.mipmap.icon_praise_bottom_click)
        }
    }

    /**
     * The media bar's alpha follows scroll distance summed from the dy deltas rather than read
     * from the list. It starts fully transparent.
     */
    private fun setMeiaBar() {
        val meiaBarHeight = resources.getDimension(R.dimen.dp_133)

        findViewById<LinearLayout>(R.id.mMediaBar).alpha = 0f
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            private var totalDy = 0f
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalDy += dy
                if (totalDy > meiaBarHeight) {
                    findViewById<LinearLayout>(R.id.mMediaBar).alpha = 1f
                } else if (totalDy <= 0) {
                    findViewById<LinearLayout>(R.id.mMediaBar).alpha = 0f
                } else {
                    // Simplifies to totalDy / height. For example, if the height resolves to 400px
                    // and totalDy is 100, alpha is 0.25.
                    val alpHa = 1 - ((meiaBarHeight - totalDy) / meiaBarHeight)
                    findViewById<LinearLayout>(R.id.mMediaBar).alpha = alpHa
                }
                LogUtils.d("totalDy:" + totalDy)

            }

            // When scrolling stops away from the top, the badge switches to a fixed text label and
            // style. When it stops at the top, it restores the count with the same 99+ cap as
            // setDisCount. Visibility is not changed here, so a badge hidden by setDisCount stays
            // hidden.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    if (linearLayoutManager.findFirstVisibleItemPosition() != 0) {
                        findViewById<TextView>(R.id.mTvCommentNum)
                            .setBackgroundResource(R.drawable.comment_content_bg)
                        findViewById<TextView>(R.id.mTvCommentNum).setTextColor(
                            resources.getColor(R.color.color_333333)
                        )
                        findViewById<TextView>(R.id.mTvCommentNum).text = "正文"
                    } else {
                        findViewById<TextView>(R.id.mTvCommentNum)
                            .setBackgroundResource(R.drawable.commentnum_bg)
                        findViewById<TextView>(R.id.mTvCommentNum).setTextColor(
                            resources.getColor(R.color.white)
                        )
                        if (count > 99) {
                            findViewById<TextView>(R.id.mTvCommentNum).text = "99+"
                        } else {
                            findViewById<TextView>(R.id.mTvCommentNum).text = count.toString()

                        }
                    }
                }
            }
        })
    }

    /**
     * A null picture URL is replaced by an empty string before loading, with the same drawable as
     * both placeholder and error image. A null or empty media name clears the label.
     */
    private fun setTitle(content: Content) {
        GlideUtils.loadCircleImage(
            this,
            content.mediapicurl ?: "",
            imageView = findViewById(R.id.mIcon),
            placeHolder = R.drawable.pay_unclick_bg,
            errorPic = R.drawable.pay_unclick_bg
        )
        if (content.media.isNullOrEmpty()) {
            findViewById<TextView>(R.id.mTvMedia).text = ""
        } else {
            findViewById<TextView>(R.id.mTvMedia).text = content.media
        }
        setAttention(content.isfocus)
    }

    /**
     * A focus of 0 selects one label, text colour and background, and any other value selects the
     * other set. The header view is updated with the same value.
     */
    private fun setAttention(focus: Int) {

        if (focus == 0) {
            findViewById<TextView>(R.id.mBtnAttention).setText("关注")
            findViewById<TextView>(R.id.mBtnAttention).setTextColor(
                resources.getColor(
                    R.color.white
                )
            )
            findViewById<TextView>(R.id.mBtnAttention).setBackground(resources.getDrawable(R.drawable.btn_attention_bg))

        } else {
            findViewById<TextView>(R.id.mBtnAttention).setText("已关注")
            findViewById<TextView>(R.id.mBtnAttention).setTextColor(
                resources.getColor(
                    R.color.color_A7A7A7
                )
            )
            findViewById<TextView>(R.id.mBtnAttention).setBackground(resources.getDrawable(R.drawable.btn_attention_bg_skeleton))

        }
        contentHeaderView.setAttention(focus)
    }

    /**
     * The web view is detached from its parent before it is stopped, stripped of JavaScript,
     * history, children and clients, and destroyed. runCatching keeps an exception from destroy()
     * from escaping onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        contentHeaderView.destroy()
        findViewById<LongClickWebView?>(R.id.locationWebView)?.let {
            if (findViewById<LongClickWebView>(
                    R.id.locationWebView
                )?.parent != null
            )
                (findViewById<LongClickWebView>(
                    R.id.locationWebView
                )?.parent as ViewGroup).removeView(
                    findViewById<LongClickWebView>(R.id.locationWebView)
                )
            it.stopLoading()
            it.settings?.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViewsInLayout()
            it.removeAllViews()
            it.webViewClient = null
            it.webChromeClient = null
            kotlin.runCatching {
                it.destroy()
            }
        }
    }

}
