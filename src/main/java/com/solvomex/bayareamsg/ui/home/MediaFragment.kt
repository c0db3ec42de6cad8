package com.solvomex.bayareamsg.ui.home

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseLazyFragment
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
class MediaFragment(private var mediapk: String?, private val index: Int) :
    BaseLazyFragment<ContentViewModel, ViewDataBinding>() {

    override val mViewModel: ContentViewModel by viewModels()

    private var mAdapter: MediaAdapter? = null
    private val initPage = 1
    private var mPage = initPage
    private val loadSize = 20

    /** Set when the media changed while this page was not on screen. */
    private var stale = false

    override fun getLayoutId(): Int = R.layout.fragment_homecontent

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        EventBus.getDefault().register(this)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener { reload() }
        mStateLayout.setOnErrorClick {
            mStateLayout.showContentView()
            reload()
        }
        mStateLayout.setOnEmptyClick {
            mStateLayout.showContentView()
            reload()
        }
    }

    override fun initViewObserver() {
        mViewModel.mMedia.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> if (mPage == initPage) mRefreshLayout.isRefreshing = true
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(it.data) else loadMoreData(it.data)
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()
                }
                else -> {}
            }
        })
    }

    private fun reload() {
        mPage = initPage
        stale = false
        val pk = mediapk
        if (pk.isNullOrEmpty()) {
            mRefreshLayout.isRefreshing = false
            mStateLayout.emplyMessage("暂无内容", R.mipmap.icon_empty_collect)
            return
        }
        mViewModel.getContentDetailList(pk, index, mPage, loadSize)
    }

    private fun initData(list: List<Content>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无内容", R.mipmap.icon_empty_collect)
            return
        }
        mStateLayout.showContentView()
        if (mAdapter == null) {
            mAdapter = MediaAdapter(mActivity, list.toMutableList())
            mRecyclerView.adapter = mAdapter
            mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
            mAdapter!!.setOnLoadMoreListener {
                mediapk?.let { mViewModel.getContentDetailList(it, index, mPage, loadSize) }
            }
        } else {
            mAdapter!!.setNewData(list.toMutableList())
        }
        mPage++
    }

    private fun loadMoreData(list: List<Content>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    override fun onFragmentFirstVisible() {
        reload()
    }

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
