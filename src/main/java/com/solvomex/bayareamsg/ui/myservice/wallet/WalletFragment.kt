/*
 * Shows a paged list of Wallet records with pull-to-refresh and load-more, and inserts a group
 * header entry wherever the status changes between consecutive records. Each request asks the view
 * model for loadSize records of page mPage, and results arrive through the observed
 * mWalletListEvent. On success, mPage decides the path: while it equals initPage the page replaces
 * the list through initData, otherwise loadMoreData appends it. Each non-empty page then
 * increments mPage, so this counter drives both the routing and the next request. Errors stop the
 * spinner or the load-more state and show the error view only when nothing is listed.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Wallet
import kotlinx.android.synthetic.main.fragment_reservation.*

import androidx.databinding.ViewDataBinding

/**
 * type is passed unchanged to every getWalletList request, which does not send it: ticket/coupons
 * takes no kind, so the list holds every ticket.
 */
class WalletFragment():BaseLazyFragment<WalletViewModel, ViewDataBinding>(){
    /**
     * Keeps type in the arguments bundle; the type getter uses requireArguments, so it throws if
     * the no-arg constructor ran without arguments being set.
     */
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")

    private var mAdapter: WalletAdapter? = null
    override val mViewModel: WalletViewModel by viewModels()

    private  val initPage = 1
    /**
     * Page to request next; while it equals initPage, the next success replaces the whole list.
     */
    private var mPage = initPage
    private  val loadSize = 20
    val sessionsList: MutableList<Wallet> = ArrayList()

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener { //下拉刷新
            mAdapter.refreshAfterLoadMore {
                // Resetting before the request makes its success go to initData rather than
                // loadMoreData.
                mPage = initPage
                setList()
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
        mViewModel.mWalletListEvent.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // For example, after page 1 succeeds with records mPage is 2, so the next
                    // success is appended.
                    if (mPage == initPage){ //第一页
                        initData(it.data)
                    }else { //加载更多
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                Status.LOADING -> {
                    if (mAdapter != null && mAdapter!!.isLoading){ //上拉加载时不展示刷新动画
                    }else {
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.ERROR ,Status.FAIL->{
                    showLoadErrorView()
                }
            }
        })
    }

    private fun setList() {
        mViewModel.getWalletList(type,mPage,loadSize)
    }




    private fun showLoadErrorView() {
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter?.loadFail()
        }else {
            mRefreshLayout.isRefreshing = false
        }
        // True when there is no adapter or its data is null or empty, so the error view covers the
        // screen only when no rows are shown.
        if (mAdapter?.run { mData.isNullOrEmpty() } != false) {
            mStateLayout.showErrorView()
        }
    }


    private fun initData(it: List<Wallet>?) {
        sessionsList.clear()
        if (!it.isNullOrEmpty()) {
            mStateLayout.showContentView()
            //按状态插入分组标题
            val size = it.size
            // A leading header carries the first record's status, so the loop always has a last
            // entry to compare with; statuses A, A, B become header A, A, A, header B, B.
            sessionsList.add(
                Wallet(isGroup = true, status = it[0].status)
            )
            for (i in 0 until size) {
                if (it[i].status != sessionsList[sessionsList.lastIndex].status) {
                    sessionsList.add(Wallet(isGroup = true, status = it[i].status))
                }
                sessionsList.add(it[i])
            }
            if (mAdapter == null){
                // The adapter receives a copy, so sessionsList changes on later refreshes do not
                // alter its rows until setNewData.
                mAdapter = WalletAdapter(mActivity,sessionsList.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter!!.setOnLoadMoreListener { //上拉加载更多
                    setList()
                }
            }else{
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(sessionsList.toMutableList())
            }
            // Only a non-empty page advances the counter; an empty first page leaves mPage at
            // initPage.
            mPage++
        } else {
            mStateLayout.emplyMessage("暂无购票记录",R.mipmap.icon_empty_ticket)
        }
    }

    private fun loadMoreData(it: List<Wallet>?) {
        if (!it.isNullOrEmpty()) {
            val data: MutableList<Wallet> = mAdapter!!.mData
            val data1: MutableList<Wallet> = ArrayList()
            //按状态插入分组标题
            val size1 = it.size
            for (i in 0 until size1) {
                // For the first record the comparison falls back to the adapter's last row, so a
                // page continuing the same status adds no header; with rows ending in B, a page B,
                // C appends B, header C, C.
                val last = if (data1.isEmpty()) data[data.lastIndex] else data1[data1.lastIndex]
                if (it[i]!!.status != last.status) {
                    data1.add(Wallet(isGroup = true, status = it[i].status))
                }
                data1.add(it[i])
            }
            mAdapter?.addData(data1.toMutableList())
            mAdapter?.loadMoreSuccess() //加载更多成功
            mPage++
        } else { //没有更多数据
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {
        // Resetting to 1 (equal to initPage) on each visibility makes the reload replace the list
        // instead of appending to it.
        mPage = 1
        setList()
    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_reservation
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

}
