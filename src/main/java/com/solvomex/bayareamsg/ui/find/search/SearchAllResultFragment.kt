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
 * The result page of SearchAllActivity: the shows matching the word the activity posts to
 * mSearchWord, page by page, with the word highlighted in the titles.
 */
class SearchAllResultFragment : BaseFragment<SearchAllViewModel, ViewDataBinding>() {

    // Scoped to the activity: the activity posts the search word into the same view model.
    override val mViewModel: SearchAllViewModel by activityViewModels()

    private val initPage = 1
    // The next page to request; it moves on only after a page with data.
    private var mPage = initPage
    private val loadSize = 20
    private var mAdapter: SearchShowAdapter? = null

    // The word on screen; refresh, retry and load-more repeat it.
    private var mSearchWord: String? = null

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

    private fun reload() {
        if (mSearchWord == null) {
            mRefreshLayout.isRefreshing = false
            return
        }
        mPage = initPage
        request()
    }

    private fun request() {
        val word = mSearchWord ?: return
        // Search is switched off in the activity while this request is in flight.
        (mActivity as SearchAllActivity).isEnableSearch(false)
        mViewModel.searchExhibition(mPage, loadSize, word)
    }

    override fun initViewObserver() {
        mViewModel.mSearchWord.observe(viewLifecycleOwner, Observer { event ->
            // Each posted word is searched once, from the first page.
            event.contentIfNotHandled?.let { word ->
                mSearchWord = word
                mPage = initPage
                mStateLayout.showContentView()
                request()
            }
        })
        mViewModel.mSearchResult.observe(viewLifecycleOwner, Observer { event ->
            val result = event.contentIfNotHandled ?: return@Observer
            when (result.status) {
                Status.LOADING -> {
                    // The footer shows load-more progress; the spinner is for first pages only.
                    if (mPage == initPage) mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    (mActivity as SearchAllActivity).isEnableSearch(true)
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(result.data) else loadMoreData(result.data)
                }
                Status.FAIL, Status.ERROR -> {
                    (mActivity as SearchAllActivity).isEnableSearch(true)
                    showLoadErrorView()
                }
            }
        })
    }

    private fun initData(list: List<Show>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无搜索结果", R.mipmap.icon_empty_all)
        } else {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mAdapter = SearchShowAdapter(mActivity, list.toMutableList(), mSearchWord)
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setOnLoadMoreListener { request() }
            } else {
                mAdapter!!.mSearchWord = mSearchWord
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
        fun newInstance(tag: String): SearchAllResultFragment {
            val fragment = SearchAllResultFragment()
            // Only the tag is stored in the arguments, under the key "tag".
            fragment.arguments = Bundle().apply { putString("tag", tag) }
            return fragment
        }
    }
}
