/*
 * Shows a paged list of orders for the type stored in the fragment arguments. Every request goes
 * through setList to the view model, and the one observer in initViewObserver sorts the result by
 * mPage: while mPage equals initPage the list is replaced, otherwise the page is appended.
 * Pull-to-refresh and becoming visible both reset mPage to 1, and each non-empty page moves it
 * forward.
 */
package com.solvomex.bayareamsg.ui.myservice.order

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import kotlinx.android.synthetic.main.fragment_reservation.*

class OrderFragment() : BaseLazyFragment<OrderViewModel, ViewDataBinding>() {
    // Keeps type in the arguments bundle so the no-argument constructor can recreate the fragment;
    // reading type calls requireArguments, so arguments must already be set.
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")
    override val mViewModel: OrderViewModel by viewModels()
    private var mAdapter: OrderAdapter? = null
    private val initPage = 1//初始化页数
    // Next page to request; once the first page has loaded it is 2, so a later SUCCESS counts as
    // load-more.
    private var mPage = 1
    private val loadSize = 20//每次加载更多条数
    override fun getLayoutId(): Int {
        return R.layout.fragment_reservation
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                // Going back to the first page makes the next SUCCESS replace the list instead of
                // appending to it.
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
        mViewModel.mOrderListEvent.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    //非加载更多时显示下拉刷新状态
                    if (mAdapter?.isLoading != true)
                        mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    if (mPage == initPage) {
                        //说明是第一页数据，需要初始化
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                Status.FAIL -> {
                    //提示错误信息
                    showLoadErrorView()
                }
                Status.ERROR -> {
                    //提示错误信息
                    showLoadErrorView()
                }
            }
        })
    }

    /**
     * 请求数据
     */
    private fun setList() {
        mViewModel.getOrderList(type, mPage, loadSize)
    }

    /**
     * 显示错误页面
     */
    private fun showLoadErrorView() {
        // A failed load-more is marked on the adapter; a failed first-page load only stops the
        // refresh spinner.
        if (mAdapter?.isLoading == true){
            mAdapter?.loadFail()
        }else{
            mRefreshLayout.isRefreshing = false
        }
        // Rows already shown stay visible after a failure; only an empty or not-yet-created
        // adapter switches to the error view.
        if (mAdapter?.mData.isNullOrEmpty()) {
            //没有数据，则显示错误页面
            mStateLayout.showErrorView()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData(list: List<ExhitionReservation>?) {
        if (!list.isNullOrEmpty()) {
            mStateLayout.showContentView()
            // The adapter and its load-more listener are created on the first non-empty page and
            // reused by every refresh after that.
            if (mAdapter == null) {
                mAdapter = OrderAdapter(mActivity, list.toMutableList()).apply {
                    mRecyclerView.adapter = this
                    setLoadMoreView(SimpleLoadMoreView(mActivity))
                    setOnLoadMoreListener {
                        //开始下一页数据请求
                        setList()
                    }
                }
            } else {
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter?.setNewData(list.toMutableList())
            }
            // For example, after page 1 loads, mPage becomes 2, and the next load-more asks for
            // page 2 with 20 items.
            mPage++
        } else {
            // An empty first page shows the empty message and leaves mPage at 1.
            mStateLayout.emplyMessage("暂无订单记录", R.mipmap.icon_empty_indent)
        }
    }

    /**
     * 加载更多
     */
    private fun loadMoreData(list: List<ExhitionReservation>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            // An empty page ends paging and leaves mPage unchanged.
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {
        // Each time the fragment becomes visible, the list reloads from page 1.
        mPage = 1
        setList()
    }
}
