/*
 * Shows a horizontal row of category tabs and a paged, pull-to-refresh list of shows for a chosen
 * date, using a CalendarModel shared with the host activity. A date from mSelectDate resets paging
 * and requests categories. A non-empty category result builds the tabs, checks the first one and
 * fetches page one for its ptype. Each list result is routed by mPage: page one replaces the list,
 * later pages append, and any non-empty result advances mPage. Tab clicks, refresh and error or
 * empty retries all reset mPage before fetching, so the observer treats the reply as a fresh list.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.find.search.SearchShowAdapter

class SelectCalendarFragment() :
    BaseLazyFragment<CalendarModel, ViewDataBinding>() {
    /**
     * Storing datetype in arguments lets it survive recreation through the no-arg constructor; the
     * getter below reads it back on each access.
     */
    constructor(datetype: String?) : this() { arguments = bundleOf("datetype" to datetype) }
    val datetype get() = requireArguments().getString("datetype")
    /**
     * activityViewModels shares one model per activity, so a date posted to mSelectDate by
     * anything holding the same model reaches this fragment.
     */
    override val mViewModel: CalendarModel by activityViewModels()
    private var date: String? = null
    private var mTabAdapter: CalendarTabAdapter? = null
    private var mAdapter: SearchShowAdapter? = null
    private val initPage = 1
    /**
     * Holds the next page to request, not the last one loaded: after page 1 arrives it becomes 2,
     * which the load-more listener then asks for.
     */
    private var mPage = initPage
    private val loadSize = 20
    /**
     * Stays -1 until setTab picks a tab, so a refresh or retry before that sends ptype -1.
     */
    private var ptype = -1
    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {
    }

    override fun initDataAndView() {
        requireView().findViewById<RecyclerView>(R.id.tabRecyclerView).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setNewsList()
            }
        }

        // Error and empty retries reload page one of the current tab and date, not the category
        // list.
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            mPage = initPage
            setNewsList()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            mPage = initPage
            setNewsList()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        mViewModel.mCategory.observe(this, Observer {
            when (it.status) {
                Status.FAIL, Status.ERROR -> {
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.SUCCESS -> {
                    if (it.data.isNullOrEmpty()) {
                        requireView().findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无演出", R.mipmap.icon_empty_all)
                    } else {
                        requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
                        setTab(it.data)
                    }
                }
            }
        })
        // A new date makes the tabs and list stale, so categories are reloaded and setTab then
        // restarts paging on the first tab.
        mViewModel.mSelectDate.observe(this, {
            mPage = initPage
            date = it
            mViewModel.getCategory()
        })
        mViewModel.mDateList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The refresh spinner is only shown for page-one loads; later pages show
                    // progress in the adapter's load-more footer.
                    if (mPage == initPage) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
                Status.FAIL, Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    // A first-page failure replaces the screen with the error view; a later-page
                    // failure only marks the footer, keeping loaded items visible.
                    if (mPage == initPage) {
                        requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    } else {
                        mAdapter?.loadFail()
                    }
                }
                Status.SUCCESS -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    // mPage alone picks the branch, so every path that starts over must reset it
                    // to initPage before requesting; with mPage at 3 the reply is appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
            }
        })
    }

    private fun setTab(mutableList: List<Category>?) {
        if (!mutableList.isNullOrEmpty()) {
            // Marks the first category checked on the passed-in object and uses its ptype below,
            // so the list opens on that tab.
            mutableList[0].isCheck = true
            mTabAdapter = CalendarTabAdapter(mActivity, mutableList.toMutableList())
            requireView().findViewById<RecyclerView>(R.id.tabRecyclerView).adapter = mTabAdapter
            // A click redraws the tabs and fetches page one for the clicked ptype; pos indexes the
            // same list handed to the tab adapter.
            mTabAdapter!!.onItemClick = { pos ->
                mTabAdapter!!.notifyDataSetChanged()
                mAdapter.refreshAfterLoadMore {
                    mPage = initPage
                    ptype = mutableList[pos].ptype
                    mViewModel.getDateList(mPage, loadSize, ptype = ptype, datetype = datetype, date = date)
                }
            }
            mPage = initPage
            ptype = mutableList[0].ptype
            mViewModel.getDateList(mPage, loadSize, ptype = ptype, datetype = datetype, date = date)
        } else {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无演出", R.mipmap.icon_empty_all)
        }
    }

    private fun setNewsList() {
        mViewModel.getDateList(mPage, loadSize, ptype = ptype, datetype = datetype, date = date)
    }

    /**
     * The adapter and its load-more listener are created once; later first pages reuse it,
     * reattach it with a new layout manager and swap its data. The listener reads mPage, ptype and
     * date when it fires, so it follows tab and date changes. An empty first page shows the empty
     * message and leaves mPage at initPage.
     */
    private fun initData(mutableList: List<Show>?) {
        if (!mutableList.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            if (mAdapter == null) {
                mAdapter = SearchShowAdapter(mActivity, mutableList.toMutableList(), "")
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter!!.setOnLoadMoreListener {
                    mViewModel.getDateList(mPage, loadSize, ptype = ptype, datetype = datetype, date = date)
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(mutableList.toMutableList())
            }
            mPage++
        } else {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无演出", R.mipmap.icon_empty_all)
        }
    }

    /**
     * An empty page ends paging through loadNoMoreData without advancing mPage, so after pages 1
     * and 2 load and page 3 comes back empty, mPage stays at 3.
     */
    private fun loadMoreData(mutableList: List<Show>?) {
        if (!mutableList.isNullOrEmpty()) {
            mAdapter?.addData(mutableList.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }
}
