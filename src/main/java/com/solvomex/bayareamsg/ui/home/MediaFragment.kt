package com.solvomex.bayareamsg.ui.home

import androidx.core.os.bundleOf
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.event.MediaUpdateEvent
import kotlinx.android.synthetic.main.fragment_homecontent.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One tab of a media account's page: its news (index 0) or its videos (index 1), paged. The
 * index is sent as the zxtype of the list request.
 */
class MediaFragment() : ContentPagesFragment() {
    constructor(mediapk: String?, index: Int) : this() { arguments = bundleOf("mediapk" to mediapk, "index" to index) }
    private var mediapk get() = requireArguments().getString("mediapk"); set(value) = requireArguments().putString("mediapk", value)
    private val index get() = requireArguments().getInt("index")

    /** Set when the media changed while this page was not on screen. */
    private var stale = false

    override val pages get() = mViewModel.mMedia

    override fun initDataAndView() {
        EventBus.getDefault().register(this)
        super.initDataAndView()
    }

    override fun reload() {
        stale = false
        super.reload()
    }

    override fun request(page: Int, size: Int) {
        val pk = mediapk
        if (pk.isNullOrEmpty()) {
            mRefreshLayout.isRefreshing = false
            mStateLayout.emplyMessage("暂无内容", R.mipmap.icon_empty_collect)
            return
        }
        mViewModel.getContentDetailList(pk, index, page, size)
    }

    override fun newAdapter(list: MutableList<Content>): BaseRecyclerViewAdapter<Content> = MediaAdapter(mActivity, list)

    override fun onFragmentVisibleToUser() {
        if (stale) reload()
    }

    /**
     * The page was opened again for another media account: the visible tab reloads at once, the
     * other one when it is next shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaUpdate(event: MediaUpdateEvent) {
        if (event.meidaPK == mediapk) return
        mediapk = event.meidaPK
        if (event.zxtype == index && isResumed) {
            mRecyclerView.scrollToPosition(0)
            reload()
        } else {
            stale = true
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
