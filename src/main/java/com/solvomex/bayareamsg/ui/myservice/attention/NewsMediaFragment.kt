/*
 * Shows a paged list of media items fetched through AttentionViewModel, twenty per page starting
 * at page 1. Becoming visible or pulling to refresh resets mPage to the first page and requests
 * it. The observer on mNewMediaListEvent then sends a successful reply to initData while mPage is
 * still 1, and to loadMoreData otherwise. Each of these advances mPage only when the page is
 * non-empty. The adapter is built on the first non-empty first page and reused after that, and its
 * load-more footer requests the following pages.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Media
import com.solvomex.bayareamsg.widget.CancelSignUpDialog

class NewsMediaFragment : BaseLazyFragment<AttentionViewModel, ViewDataBinding>() {

    private var mAdapter: NewsMediaAdapter? = null

    override val mViewModel: AttentionViewModel by viewModels()

    private var mCancelSignUpDialog: CancelSignUpDialog? = null
    private val initPage = 1
    /**
     * The page number the next request asks for; after each non-empty page it sits one past the
     * last page received.
     */
    private var mPage = initPage
    private val loadSize = 20

    override fun onFragmentFirstVisible() {
    }

    /**
     * Only sets up views and the refresh listener; the first request is sent by
     * onFragmentVisibleToUser.
     */
    override fun initDataAndView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            // Resetting to page 1 makes the observer treat the reply as a fresh list instead of
            // appending it.
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setNewMediaList()
            }
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun initViewObserver() {
        mViewModel.mNewMediaListEvent.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    // The full-screen spinner is skipped while the adapter's load-more footer
                    // already shows progress.
                    if (!(mAdapter != null && mAdapter!!.isLoading)) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            true
                    }
                }
                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }
                Status.SUCCESS -> {
                    // The branch depends on mPage when the reply arrives: after page 1 succeeds
                    // mPage becomes 2, so the next reply is appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                        false
                }
            }
        }
    }

    private fun setNewMediaList() {
        mViewModel.getNewMediaList(mPage, loadSize)
    }

    private fun showLoadErrorView() {
        // A failure during load-more marks the footer as failed; otherwise the request was a
        // refresh, so only the spinner stops.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter?.loadFail()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // The error view replaces content only when nothing is listed; a null adapter counts as
        // empty.
        if (mAdapter?.mData.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout)
                .showErrorView()
        }

    }

    private fun initData(list: List<Media>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout)
                .showContentView()
            // The load-more and attention-click listeners are attached only here, once; later
            // first pages hand their list to the existing adapter.
            if (mAdapter == null) {
                mAdapter = NewsMediaAdapter(mActivity, list.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                    mAdapter
                mAdapter?.let {
                    it.setLoadMoreView(SimpleLoadMoreView(mActivity))
                    it.setOnLoadMoreListener {
                        setNewMediaList()
                    }
                    it.onAttentionClick = {
                        showCancelSignUpDialog(it)
                    }
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                    mAdapter
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                    LinearLayoutManager(mActivity)
                mAdapter?.setNewData(list.toMutableList())
            }
            // For example, a non-empty first page moves mPage from 1 to 2, so load-more asks for
            // page 2.
            mPage += 1
        } else {
            // A null or empty first page shows the empty state and leaves mPage at 1.
            requireView().findViewById<StateLayout>(R.id.mStateLayout)
                .emplyMessage("暂无关注记录", R.mipmap.icon_empty_attention)
        }
    }

    /**
     * The dialog is built once and its texts are set only then; only the confirm action changes
     * per call.
     */
    private fun showCancelSignUpDialog(s: String) {
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(mActivity)
            mCancelSignUpDialog?.let {
                it.setContent("确定要取消关注吗")
                it.setmConfirm("取消关注")
            }
        }
        // rebound on every show so the confirm acts on the media just clicked
        mCancelSignUpDialog?.onConfirmClick = {
            mPage = initPage
            mViewModel.focus(s, 5)
        }
        mCancelSignUpDialog?.show()
    }

    private fun loadMoreData(list: List<Media>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.let {
                it.addData(list.toMutableList())
                it.loadMoreSuccess()
            }
            // Only a non-empty page advances mPage, so a failed or empty load-more does not skip a
            // page.
            mPage += 1
        } else {
            // An empty page ends paging: the footer shows that there is no more data.
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentVisibleToUser() {
        // Runs on every visibility, so the list is always reloaded from the first page.
        mPage = initPage //更新页码
        setNewMediaList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_onlyrecycle
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

}
