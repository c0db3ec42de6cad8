package com.solvomex.bayareamsg.ui.find.coupon

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.ui.find.gym.GYMAdapter
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

/**
 * One category page of the coupon center (and of the map's 体育运动 / 文化艺术 / 旅游观光 tabs):
 * the venues where the coupons can be used, page by page, loaded the first time the page shows.
 * Tapping a venue opens it. The callers pass the tab index as the category, but the view model's
 * list takes none, so every page lists the same venues.
 */
@Suppress("UNUSED_PARAMETER")
class CouponCenterFragment(type: String = "0") : BaseLazyFragment<CouponViewModel, ViewDataBinding>() {

    override val mViewModel: CouponViewModel by viewModels()

    private val initPage = 1
    // The next page to request; it moves on only after a page with data.
    private var mPage = initPage
    private val loadSize = 20
    private var mAdapter: GYMAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_onlyrecycle

    override fun getMViewModelVariableId(): Int = -1

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener { reload() }
        mStateLayout.setOnErrorClick { reload() }
        mStateLayout.setOnEmptyClick { reload() }
    }

    override fun onFragmentFirstVisible() {
        reload()
    }

    private fun reload() {
        mPage = initPage
        mViewModel.getRecommendList(mPage, loadSize)
    }

    override fun initViewObserver() {
        mViewModel.mRecommend.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The footer shows load-more progress; the spinner is for first pages only.
                    if (mPage == initPage) mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(it.data) else loadMoreData(it.data)
                }
                Status.FAIL, Status.ERROR -> showLoadErrorView()
            }
        })
    }

    private fun initData(list: List<GYM>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无数据", R.mipmap.icon_empty_all)
        } else {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mAdapter = GYMAdapter(mActivity, list.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setOnLoadMoreListener { mViewModel.getRecommendList(mPage, loadSize) }
            } else {
                mAdapter!!.setNewData(list.toMutableList())
                mAdapter!!.loadMoreSuccess()
            }
            mPage++
        }
    }

    private fun loadMoreData(list: List<GYM>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    private fun showLoadErrorView() {
        // A failed load-more only marks the footer; a failed first page shows the error view
        // unless venues are already on screen.
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
            if (mAdapter == null || mAdapter!!.mData.isEmpty()) mStateLayout.showErrorView()
        }
    }
}
