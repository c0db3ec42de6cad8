/*
 * Shows a paged list of the user's coupons for one type, read from the fragment arguments. Each
 * time the base class reports the fragment visible to the user, and on each pull to refresh,
 * paging restarts at page 1 and the view model is asked for a page of 20. The adapter's load-more
 * listener then asks for later pages. Results come back through the view model's list event, whose
 * status drives the refresh spinner, the state layout and the adapter's load-more footer. mPage is
 * shared by every request path: the success handler uses it to tell a first page from a later
 * page.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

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
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.widget.QRCodeDialog
import kotlinx.android.synthetic.main.fragment_gym_coupon.*

class GYMCouponListFragment() :
    BaseLazyFragment<GYMCouponViewModel, ViewDataBinding>() {
    // The type goes into the arguments rather than a field, so it can be read after the fragment
    // is recreated through the no-arg constructor; reading type when no arguments were set makes
    // requireArguments throw.
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")
    // Created on the first non-empty first page and kept after that, so later refreshes replace
    // its data instead of building a new adapter.
    private var mAdapter: GYMCouponAdapter? = null
    private var mQRCodeDialog: QRCodeDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_gym_coupon
    }

    override val mViewModel: GYMCouponViewModel by viewModels()
    override fun getMViewModelVariableId(): Int =
        -1

    // mPage is the next page to request. It moves past a page only after that page arrives
    // non-empty, so after pages 1 and 2 load it holds 3.
    private val initPage = 1
    private var mPage = initPage
    private val loadSize = 20

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener {
            // Restarting at initPage makes the next success count as a first page, so it replaces
            // the list instead of appending to it.
            mAdapter.refreshAfterLoadMore {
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
        mViewModel.mUserCouponListEvent.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The refresh spinner is shown only when the adapter is not already loading
                    // more, so a load-more request does not also start the pull-to-refresh
                    // spinner.
                    if (mAdapter == null || !mAdapter!!.isLoading) {
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.FAIL -> {
                    showLoadErrorView()
                }
                Status.ERROR -> {
                    showLoadErrorView()
                }
                Status.SUCCESS -> {
                    // mPage equal to initPage means no page of this round has loaded yet, so the
                    // response is a first page; for example, with mPage at 2 the response is
                    // appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }

            }
        })
    }

    private fun setList() {
        mViewModel.getUserCouponList(type, mPage, loadSize)
    }

    private fun showLoadErrorView() {
        // A failed load-more is reported to the adapter; any other failure came from a refresh, so
        // the spinner is stopped.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter!!.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }
        // The comparison with false is true both when there is no adapter and when it holds no
        // items, so the error view replaces only an empty list and keeps rows already shown.
        if (mAdapter?.mData?.isEmpty() != false) {
            mStateLayout.showErrorView()
        }
    }

    private fun initData(list: List<UserCoupon>?) {
        if (!list.isNullOrEmpty()) {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mAdapter = GYMCouponAdapter(mActivity, ArrayList<UserCoupon>(list))
                mRecyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener({
                    setList()
                })

            } else {
                // The existing adapter and a new layout manager are attached again before the new
                // first page replaces the old data.
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(ArrayList(list))

            }
            mPage++
        } else {
            // An empty first page shows the empty state and leaves mPage at initPage, so the next
            // success is still treated as a first page.
            mStateLayout.emplyMessage("暂无记录", R.mipmap.icon_empty_coupon)
        }
    }


    private fun showQRCodeDialog(data: UserCoupon) {
        if (mQRCodeDialog == null) {
            mQRCodeDialog = QRCodeDialog(mActivity)
        }
        mQRCodeDialog?.setData(data)
        mQRCodeDialog?.show()
    }

    private fun loadMoreData(list: List<UserCoupon>?) {
        if (!list.isNullOrEmpty()) {
            // A non-empty page is appended and advances mPage; an empty or null page tells the
            // adapter there is no more data.
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {
        // Restarting from the first page each time reloads the whole list whenever the fragment
        // becomes visible.
        mPage = initPage
        setList()
    }

}
