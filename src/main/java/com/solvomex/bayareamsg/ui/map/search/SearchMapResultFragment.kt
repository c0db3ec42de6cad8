/*
 * Shows paged gym search results for a search word that arrives through a ViewModel shared with
 * the host activity. A new word from mSearchWord resets paging to page 1 and starts a search. The
 * mSearchResult LiveData then drives the refresh spinner, the state layout and the adapter, and
 * each success advances mPageNum so the load-more listener asks for the following page. The host's
 * search input is disabled before refresh and retry requests and enabled again once a request
 * succeeds, errors or fails. mTempSearchWord holds the word being requested, and mSearchWord takes
 * that word only after a success.
 */
package com.solvomex.bayareamsg.ui.map.search

import android.os.Bundle
import android.util.Log
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.ui.find.gym.GYMAdapter
import kotlinx.android.synthetic.main.fragment_search_result.*

class SearchMapResultFragment : BaseFragment<SearchMapViewModel, ViewDataBinding>() {
    // Word of the latest requested search; refresh, error-click and empty-click all repeat it from
    // page 1, and they do nothing while it is still null.
    private var mTempSearchWord: String? = null
    // activityViewModels gives this fragment the activity-scoped instance, so words posted by the
    // activity into mSearchWord reach the observer below.
    override val mViewModel: SearchMapViewModel by activityViewModels()

    // 页码
    private var mPageNum = 1

    // 条目数
    private val mPageSize = 20
    override fun getLayoutId(): Int = R.layout.fragment_search_result

    override fun getMViewModelVariableId(): Int = -1

    // The three listeners share one path: reset to page 1, lock the search input, then request
    // again with the last requested word.
    override fun initDataAndView() {
        // 下拉刷新
        mRefreshLayout
            .setOnRefreshListener {
                mTempSearchWord?.let { str ->
                    mPageNum = 1
                    isCanSearch(false)
                    mViewModel.search(mPageNum, mPageSize, str)
                }
            }
        // 点击错误页面刷新
        mStateLayout.setOnErrorClick {
            mTempSearchWord?.let { str ->
                mPageNum = 1
                isCanSearch(false)
                mViewModel.search(mPageNum, mPageSize, str)
            }
        }
        // 点击空页面刷新
        mStateLayout.setOnEmptyClick {
            mTempSearchWord?.let { str ->
                mPageNum = 1
                isCanSearch(false)
                mViewModel.search(mPageNum, mPageSize, str)
            }
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    private var mSearchResultExhibitionAdapter: GYMAdapter? = null

    // Casts the host to SearchMapActivity, so this fragment only works inside that activity; false
    // is passed before a retry or refresh, and true after each finished request.
    private fun isCanSearch(isCan: Boolean) {
        (requireActivity() as SearchMapActivity).isEnableSearch(isCan)
    }

    override fun initViewObserver() {
        // A word equal to the last successful one (mSearchWord) is skipped, so searching the same
        // text twice does not reload; this path does not lock the search input.
        mViewModel.mSearchWord.observe(this,  Observer<Event<String>> {
            it.contentIfNotHandled?.let { str ->
                if (mSearchWord != str) {
                    mPageNum = 1
                    mTempSearchWord = str
                    mViewModel.search(mPageNum, mPageSize, str)
                }
            }
        })
        mViewModel.mSearchResult.observe(this, Observer<Event<Result<List<GYM>>>> {
            it.contentIfNotHandled?.let { result ->
                when (result.status) {
                    // The spinner is shown only for page 1; later pages rely on the adapter's
                    // load-more footer.
                    Status.LOADING -> if (mPageNum == 1) mRefreshLayout.isRefreshing = true
                    Status.SUCCESS -> {
                        mRefreshLayout.isRefreshing = false
                        isCanSearch(true)
                        // The requested word becomes the confirmed one only here, so
                        // initRecyclerView and the load-more listener use the word that actually
                        // produced data.
                        mSearchWord = mTempSearchWord
                        mStateLayout.showContentView()
                        // showEmptyView runs before mPageNum++, so it still sees the page just
                        // requested. For example, a first success with data moves mPageNum from 1
                        // to 2, and the next load-more asks for page 2. The counter also advances
                        // on an empty page.
                        if (result.data.isNullOrEmpty()) showEmptyView() else initRecyclerView(result.data, mSearchWord)
                        mPageNum++
                    }
                    // mPageNum is not advanced here, and the error view replaces the list; the
                    // error-click retry restarts from page 1.
                    Status.ERROR, Status.FAIL -> {
                        mRefreshLayout.isRefreshing = false
                        isCanSearch(true)
                        showLoadErrorView()
                    }
                }
            }
        })
    }

    private fun showEmptyView() {
        // Page 1 with no data shows the empty message; an empty later page only marks the end of
        // loading more.
        if (mPageNum == 1) { // 只有空数据
            mStateLayout.emplyMessage("暂无搜索结果", R.mipmap.icon_empty_search)
        } else { // 标记加载完成
            mSearchResultExhibitionAdapter?.loadNoMoreData(true)
        }
    }

    private var mSearchWord: String? = null

    // The adapter, layout manager and scroll listener are created on the first non-empty result
    // only. Later results either append a load-more page or replace the whole list.
    private fun initRecyclerView(data: List<GYM>?, searchWord: String?) {
        if (mSearchResultExhibitionAdapter == null) {
            val manager = LinearLayoutManager(activity)
            mRecyclerView.layoutManager = manager
            // 取消更新 item 的闪烁
            (mRecyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            mRecyclerView.itemAnimator?.changeDuration = 0
            mRecyclerView.addOnScrollListener(onScrollListener)

            mSearchResultExhibitionAdapter = GYMAdapter(requireActivity(), data?.toMutableList() ?: mutableListOf())
            mRecyclerView.adapter = mSearchResultExhibitionAdapter
            mSearchResultExhibitionAdapter!!.loadMoreView =
                SimpleLoadMoreView(requireContext())
            // 有数据和搜索词时设置加载更多监听，否则标记没有更多数据
            if (data != null && mSearchWord != null) {
                mSearchResultExhibitionAdapter!!.setOnLoadMoreListener {

                    mViewModel.search(mPageNum, mPageSize, mSearchWord!!)
                }
            } else {
                mSearchResultExhibitionAdapter!!.loadNoMoreData(true)
            }

        } else {
            // 处于加载更多状态时追加数据
            if (mPageNum > 1 && mSearchResultExhibitionAdapter?.isLoading == true) {
                // 如果有值就增加数据，否则加载完成
                if (data != null) {
                    mSearchResultExhibitionAdapter?.addData(data.toMutableList())
                    mSearchResultExhibitionAdapter?.loadMoreSuccess()
                } else {
                    mSearchResultExhibitionAdapter?.loadNoMoreData(true)
                }
            } else { // 否则重置数据
               mSearchResultExhibitionAdapter!!.setNewData(data?.toMutableList() ?: mutableListOf())
               mSearchResultExhibitionAdapter!!.loadMoreSuccess()
            }
        }
    }

    // When scrolling stops with a staggered grid, span assignments and item decorations are
    // recomputed; for other layout managers only the log line runs.
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d("RecyclerView", "invalidate")
                if (recyclerView.layoutManager is StaggeredGridLayoutManager) {
                    val layoutManager = recyclerView.layoutManager
                    (layoutManager as StaggeredGridLayoutManager).invalidateSpanAssignments()
                    mRecyclerView.invalidateItemDecorations()
                }
            }
        }
    }

    private fun showLoadErrorView() {
        mStateLayout.showErrorView()
    }

    companion object {
        /**
         * Puts tag into the arguments bundle under the key "tag".
         */
        fun newInstance(tag: String, type:Int = -1): SearchMapResultFragment {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            val fragment = SearchMapResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
