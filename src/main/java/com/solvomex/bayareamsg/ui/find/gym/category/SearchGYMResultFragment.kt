/*
 * Shows paged gym search results for one tag, driven by a SearchGYMViewModel that is shared with
 * the host activity. A new search word, a loaded category list, a swipe refresh, a tab click or a
 * retry tap calls search with the current page number, page size, word, tagname and tagattr.
 * Results come back through mSearchResult and become a fresh list, an appended page, an empty
 * state or an error state. mPageNum is reset to 1 before each fresh search and is advanced after
 * each successful page. A swipe refresh disables the host activity's search input, and any later
 * success or error re-enables it.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.GYM
import kotlinx.android.synthetic.main.fragment_gym_search.*

class SearchGYMResultFragment : BaseFragment<SearchGYMViewModel, ViewDataBinding>() {

    // Scoped to the activity, so a word entered in the host reaches the mSearchWord observer here
    // through the same LiveData.
    override val mViewModel: SearchGYMViewModel by activityViewModels()
    private var mSearchResultExhibitionAdapter: SearchGYMAdapter? = null
    private var tabAdapter: GYMSearchTabAdapter? = null
    // Page to request next. 1 means a fresh list, and each successful result moves it one ahead.
    private var mPageNum = 1
    private val mPageSize = 20
    // Word whose results are shown. It is copied from mTempSearchWord only on success, so after a
    // failed search the same word can trigger a new search.
    private var mSearchWord: String? = null
    private var tagname: String? = null
    private var tagattr: String? = null
    // Word most recently requested. Refresh, retry and tab clicks use it even before its first
    // page arrives.
    private var mTempSearchWord: String? = null
    private var type: Int = 0


    companion object {
        /**
         * initDataAndView reads back only "tagname" and "tagattr" of the three keys stored here.
         */
        fun newInstance(tag: String, tagname: String, tagattr: String): SearchGYMResultFragment {

            val bundle = Bundle()
            bundle.putString("tag", tag)
            bundle.putString("tagname", tagname)
            bundle.putString("tagattr", tagattr)
            val fragment = SearchGYMResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_gym_search

    override fun getMViewModelVariableId() = -1

    override fun initDataAndView() {
        // Both stay null without arguments. A null tagname blocks the word-driven search and both
        // retry taps.
        tagname = arguments?.getString("tagname")
        tagattr = arguments?.getString("tagattr")
        mTabRecyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        mStateLayout.setOnErrorClick {
            // Retries whatever page mPageNum holds, without resetting it, and does nothing until
            // some word has been requested.
            if (mTempSearchWord != null&&tagname!=null) {
                mViewModel.search(mPageNum, mPageSize, mTempSearchWord, tagname, tagattr)
            }
        }
        mStateLayout.setOnEmptyClick {
            if (mTempSearchWord != null&&tagname!=null) {
                mViewModel.search(mPageNum, mPageSize, mTempSearchWord, tagname, tagattr)
            }
        }
        mRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Restarts from page 1 and locks the activity's search input until mSearchResult
                // reports success, error or failure.
                if (mTempSearchWord != null) {
                    mPageNum = 1
                    isCanSearch(false)
                    mViewModel.search(mPageNum, mPageSize, mTempSearchWord, tagname, tagattr)
                }
            }

        })

    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    private fun initTabRecyclerView(data: List<Category>) {
        // A new category list always restarts paging, because the search at the end of this method
        // fetches page 1.
        mPageNum = 1
        if (data.size == 1) {
            mTabRecyclerView.visibility = View.GONE
        } else {
            // The first category is pre-selected. The flag is set on the incoming item before the
            // list is copied into the adapter.
            data[0].isCheck=true
            mTabRecyclerView.visibility = View.VISIBLE
            if (tabAdapter == null) {
                tabAdapter = GYMSearchTabAdapter(mActivity, data.toMutableList())
                mTabRecyclerView.adapter = tabAdapter
                // A tab click resets to page 1, redraws every tab and searches again with the same
                // word and tag values.
                tabAdapter!!.onItemClick = {
                    mPageNum=1
                    tabAdapter!!.notifyDataSetChanged()
                    mViewModel.search(mPageNum, mPageSize, mTempSearchWord,tagname, tagattr)
                }
            } else {
                // Later category lists reuse the adapter and its click handler and replace only
                // its items.
                tabAdapter!!.setNewData(data.toMutableList())
            }
        }
        mViewModel.search(mPageNum, mPageSize, mTempSearchWord, tagname, tagattr)
    }

    // Casts the host to SearchGYMActivity, so this throws ClassCastException in any other
    // activity.
    private fun isCanSearch(isCan: Boolean) {
        (requireActivity() as SearchGYMActivity).isEnableSearch(isCan)
    }

    override fun initViewObserver() {
        // A word is acted on only if its Event is not yet handled and it differs from the word
        // already shown. For example, re-entering the shown word does nothing.
        mViewModel.mSearchWord.observe(this, Observer<Event<String>> {
            it.getContentIfNotHandled()?.let { searchWord ->
                Log.d("mSearchResult", "mSearchWord")
                if (mSearchWord != searchWord) {
                    mPageNum = 1
                    mTempSearchWord = searchWord
                    tagname?.let { it1 -> mViewModel.search(mPageNum, mPageSize, mTempSearchWord, it1, tagattr) }
                }
            }
        })
        // A null or empty category list shows the error view, not the empty view.
        mViewModel.mCategory.observe(this, Observer<Result<List<Category>?>> { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    if (result.data.isNullOrEmpty()) {
                        mStateLayout.showErrorView()
                    } else {
                        mStateLayout.showContentView()
                        Log.d("mSearchResult", "SUCCESS:" + mPageNum)
                        initTabRecyclerView(result.data!!)
                    }
                }
                Status.LOADING -> {

                }
                Status.ERROR,
                Status.FAIL -> {
                    mStateLayout.showErrorView()
                }
            }
        })

        mViewModel.mSearchResult.observe(this, Observer<Event<Result<List<GYM>?>>> {
            it.getContentIfNotHandled()?.let { result ->
                when (result.status) {

                    Status.LOADING -> {
                        // Only a first-page load shows the pull-to-refresh spinner. Load-more
                        // pages use the adapter's loadMoreView footer.
                        if (mPageNum == 1) {
                            mRefreshLayout.isRefreshing = true
                        }
                    }
                    Status.SUCCESS -> {
                        mRefreshLayout.isRefreshing = false
                        isCanSearch(true)
                        mSearchWord = mTempSearchWord
                        // mPageNum is advanced before showEmptyView and initRecyclerView, so both
                        // see 2 after a first page. For example, page 1 succeeds, mPageNum becomes
                        // 2, and the next load-more asks for page 2.
                        mPageNum++
                        mStateLayout.showContentView()
                        if (result.data.isNullOrEmpty()) {
                            showEmptyView()
                        } else {
                            initRecyclerView(result.data, mSearchWord)
                        }
                    }
                    Status.ERROR,
                    Status.FAIL -> {
                        mRefreshLayout.isRefreshing = false
                        isCanSearch(true)
                        showLoadErrorView()
                    }
                }
            }
        })
    }

    private fun showEmptyView() {
        // An empty first page (mPageNum is already advanced) clears the rows and shows the
        // empty-state message. A later one marks the end of the list.
        if (mPageNum == 2) {
            mSearchResultExhibitionAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无搜索结果", R.mipmap.icon_empty_search)
        } else {
            mSearchResultExhibitionAdapter?.loadNoMoreData()
        }
    }

    // The parameter shadows the field. The adapter gets the parameter, while the load-more
    // listener reads this.mSearchWord each time it fires.
    private fun initRecyclerView(data: List<GYM>?, mSearchWord: String?) {
        // The first non-empty result builds the list once: vertical rows, no change animations,
        // zero change duration, plus the decoration and scroll listener.
        if (mSearchResultExhibitionAdapter == null) {
            mRecyclerView.layoutManager = LinearLayoutManager(activity)
            (mRecyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            mRecyclerView.itemAnimator?.changeDuration = 0
            mRecyclerView.addItemDecoration(SearchGYMDecoration(mActivity))
            mRecyclerView.addOnScrollListener(onScrollListener)
            mSearchResultExhibitionAdapter =
                    SearchGYMAdapter(requireActivity(), data?.toMutableList() ?: mutableListOf(), mSearchWord)
            mRecyclerView.adapter = mSearchResultExhibitionAdapter
            mSearchResultExhibitionAdapter?.loadMoreView = SimpleLoadMoreView(requireContext())
            // Load-more is wired only when data and a committed word exist. Each trigger requests
            // mPageNum, which already points one past the last page received.
            if (data != null && this.mSearchWord != null) {
                mSearchResultExhibitionAdapter?.setOnLoadMoreListener {
                    mViewModel.search(mPageNum, mPageSize, this.mSearchWord!!, tagname, tagattr)
                }
            } else {
                mSearchResultExhibitionAdapter?.loadNoMoreData(true)
            }
        } else {
            // Only a page fetched while the adapter reports isLoading is appended. A fresh search
            // arrives with mPageNum 2 but isLoading false, so it replaces the rows. For example, a
            // refresh after three pages shows page 1 alone.
            if (mPageNum > 1 && mSearchResultExhibitionAdapter != null && mSearchResultExhibitionAdapter!!.isLoading) {
                if (data != null) {
                    mSearchResultExhibitionAdapter?.addData(data.toMutableList())
                    mSearchResultExhibitionAdapter?.loadMoreSuccess()
                } else {
                    mSearchResultExhibitionAdapter?.loadNoMoreData(true)
                }
            } else {
                mSearchResultExhibitionAdapter?.setNewData(data?.toMutableList() ?: mutableListOf())
            }
        }

    }

    private fun showLoadErrorView() {
        mStateLayout.showErrorView()
    }


    // When scrolling settles on a StaggeredGridLayoutManager, it recomputes span assignments and
    // redraws the item decorations.
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d("RecyclerView", "invalidate")
                val layoutManager: RecyclerView.LayoutManager? = recyclerView.getLayoutManager()
                if (layoutManager is StaggeredGridLayoutManager) {
                    layoutManager.invalidateSpanAssignments()
                    mRecyclerView.invalidateItemDecorations()
                }
            }
        }
    }
}
