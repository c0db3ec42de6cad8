/*
 * Shows a paged list of followed items with pull-to-refresh, load-more and an unfollow dialog.
 * mPage holds the number of the next page to request. A reload resets it to initPage, and each
 * non-empty result advances it by one. The single observer on mActivePositionListEvent uses mPage
 * to choose its action. If mPage still equals initPage, the result replaces the list; otherwise it
 * is appended. The fragment starts a reload from page 1 each time it becomes visible, on a
 * pull-to-refresh, and when an unfollow is confirmed.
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
import com.solvomex.bayareamsg.model.ActivePostion
import com.solvomex.bayareamsg.widget.CancelSignUpDialog

class ActivePositionFragment:BaseLazyFragment<AttentionViewModel,ViewDataBinding>() {
    private var mAdapter:ActivePositionAdapter ?= null
    private var mCancelSignUpDialog: CancelSignUpDialog ?= null
    override fun getLayoutId(): Int =
        R.layout.fragment_onlyrecycle
    override val mViewModel: AttentionViewModel by viewModels()
    override fun getMViewModelVariableId(): Int =
        -1
    /**
     * Pages are numbered from 1, and each request asks for loadSize (20) items.
     */
    private val initPage = 1
    private var mPage = initPage
    private val loadSize = 20

    override fun onFragmentFirstVisible() {
    }

    override fun initDataAndView() {
        mView.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
        }
        mView.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            // Resetting mPage to initPage before fetching makes the next SUCCESS go to initData,
            // which replaces the list instead of appending to it.
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setActivePositionList()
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
        mViewModel.mActivePositionListEvent.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    // For example, once page 1 has loaded, mPage is 2. A result that arrives while
                    // mPage is 2 therefore goes to loadMoreData.
                    if (mPage == initPage){
                        initData(it.data)
                    }else{
                        loadMoreData(it.data)
                    }
                    mView.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                }
                Status.LOADING->{
                    // The swipe spinner is shown only when no adapter exists or the adapter is not
                    // reporting isLoading. This keeps the spinner off during a load-more fetch.
                    if(mAdapter==null || !mAdapter!!.isLoading()){
                        mView.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
                Status.FAIL,Status.ERROR->{
                    showLoadErrorView()
                }
            }
        }
    }

    private fun setActivePositionList() {
        mViewModel.getActivePositionList(mPage,loadSize)
    }

    private fun showLoadErrorView() {
        // A failure either stops the swipe spinner or, during load-more, marks the footer as
        // failed. The full error view appears only when no items are shown.
        if (mAdapter == null || !mAdapter!!.isLoading()){
            mView.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }else{
            mAdapter!!.loadFail()
        }
        if (mAdapter?.mData.isNullOrEmpty()){
            mView.findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }


    private fun initData(it: List<ActivePostion>?) {
        if (!it.isNullOrEmpty()){
            mView.findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The adapter is created once, from the first non-empty page. Its load-more listener
            // fetches whatever page mPage currently holds.
            if (null == mAdapter){
                mAdapter = ActivePositionAdapter(mActivity, it.toMutableList())
                mView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity)).run {
                    mAdapter!!.setOnLoadMoreListener { setActivePositionList() }
                }
                mAdapter!!.onAttentionClick = {
                    showCancelSignUpDialog(it)
                }
            }else{
                // The adapter and layout manager are attached again before the list is replaced
                // with the new data.
                mView.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
                    adapter = mAdapter
                    layoutManager = LinearLayoutManager(mActivity)
                }
                mAdapter!!.setNewData(it.toMutableList())
            }
            // mPage advances only when a page actually returned items.
            mPage++
        }else{
            // An empty first page shows the empty-state message and leaves mPage at initPage.
            mView.findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无关注记录",R.mipmap.icon_empty_attention)
        }
    }

    /**
     * The dialog is created once and reused. Confirming resets mPage, so the next list result the
     * observer receives replaces the list instead of appending.
     */
    private fun showCancelSignUpDialog(activeId: String) {
        if(null == mCancelSignUpDialog){
            mCancelSignUpDialog = CancelSignUpDialog(mActivity).apply {
                setContent("确定要取消关注吗")
                setmConfirm("取消关注")
            }
        }
        // Rebound on every call so the confirm action targets the item just clicked
        mCancelSignUpDialog?.onConfirmClick = {
            mPage = initPage
            mViewModel.focus(activeId, 6)
        }
        mCancelSignUpDialog?.show()
    }

    private fun loadMoreData(it: List<ActivePostion>?) {
        // An empty page ends load-more through loadNoMoreData and leaves mPage unchanged. A
        // non-empty page is appended and advances mPage.
        if (!it.isNullOrEmpty()){
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }else{
            mAdapter?.loadNoMoreData()
        }
    }

    /**
     * onFragmentFirstVisible is empty, so every load, including the first, starts here from page
     * 1.
     */
    override fun onFragmentVisibleToUser() {
        mPage = initPage
        setActivePositionList()
    }

}
