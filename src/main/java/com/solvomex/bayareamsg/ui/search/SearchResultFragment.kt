/*
 * Runs two observers on the SearchViewModel it shares with the hosting activity. A new word starts
 * a search from page 1. Each result is routed by mPageNum: 1 replaces the list or shows the empty
 * or error view, and a higher value appends or updates the load-more footer. mPageNum advances
 * only after a page is shown, so it always names the next page to request. While a first-page
 * search runs, the activity's search is disabled through isEnableSearch, and it is enabled again
 * when a success or failure arrives.
 */
package com.solvomex.bayareamsg.ui.search

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import kotlinx.android.synthetic.main.fragment_homecontent.*

/**
 * The news found for the word SearchGoodsActivity posts (SearchViewModel.mSearchWord), paged,
 * with the word highlighted in the titles.
 */
class SearchResultFragment : BaseFragment<SearchViewModel, ViewDataBinding>() {

    companion object {
        fun newInstance(tag: String): SearchResultFragment {
            val fragment = SearchResultFragment()
            fragment.arguments = Bundle().apply { putString("tag", tag) }
            return fragment
        }
    }

    // Shared with the hosting activity, which posts the word.
    override val mViewModel: SearchViewModel by activityViewModels()

    private var mAdapter: SearchResultAdapter? = null
    private var mSearchWord: String? = null
    // The next page to request; while it is 1, the next result replaces the list.
    private var mPageNum = 1
    private val mPageSize = 20

    override fun getLayoutId(): Int = R.layout.fragment_homecontent

    override fun getMViewModelVariableId(): Int = -1

    // This loading dialog is handed to the adapter when the adapter is created in initData.
    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh searches the current word again from page 1.
        mRefreshLayout.setOnRefreshListener { search() }
        mStateLayout.setOnErrorClick {
            mStateLayout.showContentView()
            search()
        }
        mStateLayout.setOnEmptyClick {
            mStateLayout.showContentView()
            search()
        }
    }

    override fun initViewObserver() {
        mViewModel.mSearchWord.observe(viewLifecycleOwner, Observer<Event<String>> {
            it.contentIfNotHandled?.let { word ->
                mSearchWord = word
                // Scrolls to the top first, so the new word's results start at the top of the
                // list.
                mRecyclerView.scrollToPosition(0)
                search()
            }
        })
        mViewModel.mSearchGoodsResult.observe(viewLifecycleOwner, Observer<Event<Result<List<Content>>>> {
            val result = it.contentIfNotHandled ?: return@Observer
            when (result.status) {
                // Only first-page loads show the refresh spinner; later pages rely on the
                // adapter's load-more footer.
                Status.LOADING -> if (mPageNum == 1) mRefreshLayout.isRefreshing = true
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    isEnableSearch(true)
                    if (mPageNum == 1) initData(result.data) else loadMoreData(result.data)
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    isEnableSearch(true)
                    // A first-page failure shows the error view. A later page failure only marks
                    // the footer as failed and keeps the items already loaded.
                    if (mPageNum == 1) mStateLayout.showErrorView() else mAdapter?.loadFail()
                }
                else -> {}
            }
        })
    }

    /** Searches the current word from the first page. */
    private fun search() {
        val word = mSearchWord
        // Before any word is posted, a refresh just stops the spinner and sends nothing.
        if (word.isNullOrEmpty()) {
            mRefreshLayout.isRefreshing = false
            return
        }
        // Reset before the request, so the result observer treats the answer as page 1.
        mPageNum = 1
        isEnableSearch(false)
        mViewModel.searchGoods(mPageNum, mPageSize, word)
    }

    private fun isEnableSearch(isEnable: Boolean) {
        (activity as? SearchGoodsActivity)?.isEnableSearch(isEnable)
    }

    private fun initData(list: List<Content>?) {
        // An empty first page clears the previous word's results and shows the empty message;
        // mPageNum stays 1.
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无搜索结果", R.mipmap.icon_empty_collect)
            return
        }
        mStateLayout.showContentView()
        if (mAdapter == null) {
            // The adapter is created once and given the word to highlight. Later words update
            // mSearchWord on the same adapter.
            mAdapter = SearchResultAdapter(mActivity, list.toMutableList(), mLoadingDialog, mSearchWord)
            mRecyclerView.adapter = mAdapter
            mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
            mAdapter!!.setOnLoadMoreListener {
                // Sends mPageNum, which already points past the shown pages; after page 1 is shown
                // it is 2.
                mSearchWord?.let { mViewModel.searchGoods(mPageNum, mPageSize, it) }
            }
        } else {
            mAdapter!!.mSearchWord = mSearchWord
            mAdapter!!.setNewData(list.toMutableList())
        }
        mPageNum++
    }

    private fun loadMoreData(list: List<Content>?) {
        if (list.isNullOrEmpty()) {
            // An empty page ends paging, and mPageNum is not advanced.
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPageNum++
        }
    }
}
