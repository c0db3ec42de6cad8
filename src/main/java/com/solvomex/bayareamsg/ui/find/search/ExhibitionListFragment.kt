package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

/**
 * The first page of SearchExhibitionActivity, shown before any search: every exhibition, page by page.
 */
class ExhibitionListFragment : BaseFragment<SearchExhibitionViewModel, ViewDataBinding>() {

    // Scoped to the activity: the activity posts the search word into the same view model.
    override val mViewModel: SearchExhibitionViewModel by activityViewModels()

    private val initPage = 1
    // The next page to request; it moves on only after a page with data.
    private var mPage = initPage
    private val loadSize = 20
    private var mAdapter: SearchExhibitionAdapter? = null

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
        request()
    }

    private fun reload() {
        mPage = initPage
        request()
    }

    private fun request() {
        // No word: the view model posts the answer to mExhibitorsListResult.
        mViewModel.searchExhibition(mPage, loadSize, null)
    }

    override fun initViewObserver() {
        mViewModel.mExhibitorsListResult.observe(viewLifecycleOwner, Observer { event ->
            val result = event.contentIfNotHandled ?: return@Observer
            when (result.status) {
                Status.LOADING -> {
                    // The footer shows load-more progress; the spinner is for first pages only.
                    if (mPage == initPage) mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(result.data) else loadMoreData(result.data)
                }
                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }
            }
        })
    }

    private fun initData(list: List<Show>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无数据", R.mipmap.icon_empty_all)
        } else {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mAdapter = SearchExhibitionAdapter(mActivity, list.toMutableList(), null)
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setOnLoadMoreListener { request() }
            } else {
                mAdapter!!.setNewData(list.toMutableList())
                mAdapter!!.loadMoreSuccess()
            }
            mRecyclerView.scrollToPosition(0)
            mPage++
        }
    }

    private fun loadMoreData(list: List<Show>?) {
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
        // unless items are already on screen.
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
            if (mAdapter == null || mAdapter!!.mData.isEmpty()) mStateLayout.showErrorView()
        }
    }

    companion object {
        fun newInstance(tag: String): ExhibitionListFragment {
            val fragment = ExhibitionListFragment()
            // Only the tag is stored in the arguments, under the key "tag".
            fragment.arguments = Bundle().apply { putString("tag", tag) }
            return fragment
        }
    }
}
