/*
 * Shows a paged list of GYM search results for one tag name and attribute taken from the fragment
 * arguments, inside a host SearchGYMActivity. initDataAndView reads those arguments and wires
 * retry and refresh. initViewObserver then starts the first search and reacts to each LOADING,
 * SUCCESS, FAIL or ERROR event from the view model. mPageNum is the shared state: refresh and tab
 * clicks set it to 1, every success advances it, and it decides whether a result replaces the list
 * or is appended to it. While a request runs, the host's search is switched off through
 * isCanSearch, and it is switched back on when a result or failure arrives.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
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
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.GYM
import kotlinx.android.synthetic.main.fragment_gym_search.*

class GYMListFragment : BaseFragment<SearchGYMViewModel, ViewDataBinding>() {

    companion object {
        /**
         * Only the "tagname" and "tagattr" arguments are read back, in initDataAndView.
         */
        fun newInstance(tag:String,tagname:String,tagattr:String): GYMListFragment {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            bundle.putString("tagname", tagname)
            bundle.putString("tagattr", tagattr)
            val fragment = GYMListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Stays null until the first successful non-empty result reaches initRecyclerView, so the
    // calls on it in showEmptyView do nothing before then.
    private var mSearchResultExhibitionAdapter: SearchGYMAdapter? = null
    override val mViewModel: SearchGYMViewModel
            by viewModels()

    // The 1-based page to request next. It advances after every successful response, including
    // empty ones, so refresh sets it back to 1 before searching.
    private var mPageNum: Int = 1
    private val mPageSize: Int = 20
    private var tabAdapter:GYMSearchTabAdapter? = null
    private var skeletonScreen: SkeletonScreen? = null
    private var mSearchWord: String? = null
    private var tagname: String? = null
    private var tagattr: String? = null


    override fun getLayoutId(): Int = R.layout.fragment_gym_search

    // Must run before initViewObserver, because the first search there is sent only when tagname
    // was read here.
    override fun initDataAndView() {

        tagname = arguments?.getString("tagname")
        tagattr = arguments?.getString("tagattr")

        mTabRecyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)


        //异常点击
        mStateLayout.setOnErrorClick {
            // Retry sends the current mPageNum rather than 1, so a failed later page is requested
            // again. No search is sent while tagname is null.
            tagname?.let { it1 -> mViewModel.search(mPageNum, mPageSize, tagname = it1,tagattr = tagattr) }
            isCanSearch(false)
        }
        //空白点击
        mStateLayout.setOnEmptyClick {
            tagname?.let { it1 -> mViewModel.search(mPageNum, mPageSize,tagname = it1,tagattr = tagattr) }
            isCanSearch(false)
        }
        //下拉刷新
        mRefreshLayout.setOnRefreshListener {
            // Resetting to 1 makes the next LOADING show the skeleton, and the next SUCCESS
            // replace the list instead of appending to it.
            mPageNum = 1
            mViewModel.search(mPageNum, mPageSize, tagname = tagname,tagattr = tagattr)
            isCanSearch(false)
        }
    }

    override fun getMViewModelVariableId(): Int = -1

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    // The cast needs the host to be a SearchGYMActivity; any other host throws ClassCastException.
    private fun isCanSearch(isCan: Boolean) {
        (requireActivity() as SearchGYMActivity).isEnableSearch(isCan)
    }

    override fun initViewObserver() {
        if(tagname != null) {
            mViewModel.search(mPageNum, mPageSize, tagname = tagname,tagattr = tagattr)
        }

        // Only a non-null contentIfNotHandled is processed, so an event whose content was already
        // taken is ignored.
        mViewModel.mExhibitorsListResult.observe(this, { event: Event<Result<List<GYM>>> ->
            event.contentIfNotHandled?.let { result ->
                when (result.status) {
                    Status.LOADING -> {
                        if (mPageNum == 1) {
                            mRefreshLayout.isRefreshing = true
                            // Ten placeholder rows from item_find_search_skeleton cover the list
                            // only while page 1 loads, bound to whatever adapter exists at that
                            // moment.
                            skeletonScreen = Skeleton.bind(mRecyclerView)
                                .adapter(mSearchResultExhibitionAdapter)
                                .shimmer(false)
                                .frozen(true)
                                .count(10)
                                .load(R.layout.item_find_search_skeleton)
                                .show()
                        }
                    }
                    Status.SUCCESS -> {
                        if (mPageNum == 1) {
                            skeletonScreen?.hide()
                        }
                        mRefreshLayout.isRefreshing = false
                        isCanSearch(true)
                        // This runs before the data is handled. After page 1 succeeds, mPageNum is
                        // 2, so the load-more listener asks for page 2. After a refresh it is
                        // again 2, but the adapter is not loading more, so initRecyclerView
                        // replaces the list.
                        mPageNum += 1
                        mStateLayout.showContentView()
                        // Null or empty data goes to showEmptyView, which either shows the empty
                        // state or ends paging.
                        if (!result.data.isNullOrEmpty()) {
                            initRecyclerView(result.data?.toMutableList())
                        } else {
                            showEmptyView()
                        }
                    }
                    Status.FAIL, Status.ERROR -> {
                        mRefreshLayout.isRefreshing = false
                        // The skeleton is hidden on any failure, whichever page failed.
                        skeletonScreen?.hide()
                        isCanSearch(true)
                        showLoadErrorView()
                    }
                }
            }
        })

    }

    // Expects a non-empty list: a single category hides the tab strip, and otherwise the first
    // category is marked checked.
    private fun initTabRecyclerView(data:MutableList<Category>){
        if(data.size == 1) {
            mTabRecyclerView.visibility = View.GONE
        } else {
            data[0].isCheck = true
            mTabRecyclerView.visibility = View.VISIBLE
            if(tabAdapter == null) {
                tabAdapter = GYMSearchTabAdapter(mActivity,data.toMutableList())
                mTabRecyclerView.adapter = tabAdapter
                // A tab click redraws the tabs and searches again from page 1 with the same
                // tagname and tagattr. The clicked tab is scrolled to only when it sits at the
                // first or last visible position, bringing an edge tab into view.
                tabAdapter!!.onItemClick = {
                    tabAdapter!!.notifyDataSetChanged()
                    mPageNum = 1
                    mViewModel.search(mPageNum, mPageSize, tagname = tagname,tagattr = tagattr)

                    val lastVisibleItemPosition = (mTabRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if(lastVisibleItemPosition == it) {
                        mTabRecyclerView.scrollToPosition(it)//当前点击的position正好是可见条目的最后一个，则跳到对应position
                    } else {
                        val firstVisibleItemPosition = (mTabRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        if(firstVisibleItemPosition == it) {
                            mTabRecyclerView.scrollToPosition(it)
                        }
                    }
                }
            } else {
                // Once the tab adapter exists, later calls only swap its data, and the click
                // handler is kept.
                tabAdapter!!.setNewData(data.toMutableList())
            }
        }

        // A search is sent every time tab data is set, whether or not the strip is shown.
        mViewModel.search(mPageNum, mPageSize, tagname = tagname,tagattr = tagattr)

    }

    private fun showEmptyView() {
        // An empty result with nothing listed, or an empty refresh, clears the list and shows the
        // empty state. An empty page after earlier pages only marks the end of the list.
        if (mSearchResultExhibitionAdapter?.mData.isNullOrEmpty() || mSearchResultExhibitionAdapter?.isLoading != true) {
            mSearchResultExhibitionAdapter?.setNewData(arrayListOf())
            mStateLayout.emplyMessage("暂无搜索结果", R.mipmap.icon_empty_search)
        } else {
            mSearchResultExhibitionAdapter?.loadNoMoreData()
        }
    }

    // The first call builds the layout, decoration, scroll listener and adapter. Later calls
    // append when a load-more for a page past 1 is running, and replace the list otherwise.
    private fun initRecyclerView(data: MutableList<GYM>?) {
        if (mSearchResultExhibitionAdapter == null) {
            val manager = LinearLayoutManager(activity as Context)
            mRecyclerView.layoutManager = manager
            (mRecyclerView.itemAnimator as DefaultItemAnimator).apply {
                supportsChangeAnimations = false
            }

            (mRecyclerView.itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
            }

            mRecyclerView.itemAnimator?.run {
                changeDuration = 0
            }
            mRecyclerView.addItemDecoration(
                SearchGYMDecoration(
                    mActivity as Context
                )
            )

            mRecyclerView.addOnScrollListener(onScrollListener)

            // mSearchWord is passed to the adapter as it stands; this fragment never assigns it.
            mSearchResultExhibitionAdapter = SearchGYMAdapter(requireActivity(), data?.toMutableList() ?: arrayListOf(),
                mSearchWord).apply {
                setMEmptyViewWithHeaderView(true)
                loadMoreView = SimpleLoadMoreView(requireContext())
                // With data present, paging is enabled. Null data hides the load-more footer
                // instead.
                if (data != null) {
                    setOnLoadMoreListener {
                        // mPageNum already points past the last loaded page, because SUCCESS
                        // advanced it.
                        mViewModel.search(mPageNum, mPageSize, tagname = tagname,tagattr = tagattr)
                    }
                } else {
                    loadNoMoreData(isGone = true)
                }
            }

            mRecyclerView.adapter = mSearchResultExhibitionAdapter
            data?.let { mSearchResultExhibitionAdapter!!.setNewData(it.toMutableList()) }
        } else {
            // Example: a load-more for page 3 arrives with mPageNum at 4 and isLoading true, so
            // the rows are appended. A refresh result with mPageNum at 2 and isLoading false
            // replaces the list.
            if (mPageNum > 1 && mSearchResultExhibitionAdapter?.isLoading == true) {
                data?.let {
                    mSearchResultExhibitionAdapter?.addData(it.toMutableList())
                    mSearchResultExhibitionAdapter?.loadMoreSuccess()
                } ?: kotlin.run {
                    // Null data during a load-more ends paging and hides the footer.
                    mSearchResultExhibitionAdapter?.loadNoMoreData(isGone = true)
                }
            } else {
                // When data is null, the list is cleared to an empty one.
                mSearchResultExhibitionAdapter!!.setNewData(data?.toMutableList() ?: arrayListOf())
            }
        }
    }

    private fun showLoadErrorView() {
        mStateLayout.showErrorView()
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    Log.d("RecyclerView", "invalidate")
                    val layoutManager = recyclerView.layoutManager
                    // Only a StaggeredGridLayoutManager gets its spans reassigned and its item
                    // decorations recomputed when scrolling stops. Other layout managers are left
                    // untouched.
                    if (layoutManager is StaggeredGridLayoutManager) {
                        layoutManager.invalidateSpanAssignments()
                        mRecyclerView.invalidateItemDecorations()
                    }
                }
            }
        }
    }
}
