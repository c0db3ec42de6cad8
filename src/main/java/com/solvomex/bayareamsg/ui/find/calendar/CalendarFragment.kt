/*
 * Shows a paged list of shows for the date type passed in at construction, filtered by a row of
 * category tabs. Each time the fragment becomes visible it resets to the first page and asks
 * CalendarModel for categories. The category observer then builds the tabs, selects the first one
 * and requests page one for its ptype. The list observer uses mPage to tell a first page, which
 * replaces the adapter's data, from a later page, which is appended. Pull-to-refresh and the error
 * and empty views reload page one with the current ptype.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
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

class CalendarFragment() : BaseLazyFragment<CalendarModel, ViewDataBinding>() {
    /**
     * The value goes into the arguments bundle rather than a field because the system re-creates
     * fragments through the no-argument constructor and keeps only the arguments.
     */
    constructor(datetype: String?) : this() { arguments = bundleOf("datetype" to datetype) }
    /**
     * requireArguments throws if the fragment was created with the no-argument constructor and no
     * arguments were set.
     */
    val datetype get() = requireArguments().getString("datetype")
    override val mViewModel: CalendarModel by viewModels()
    private var date: String? = null
    private var mAdapter: SearchShowAdapter? = null
    private var mTabAdapter: CalendarTabAdapter? = null
    private val initPage = 1
    /**
     * The page number of the next request. For example, after page 1 succeeds it becomes 2, so the
     * next load-more asks for page 2. Resetting it to initPage makes the next result replace the
     * list instead of appending.
     */
    private var mPage = initPage
    private val loadSize = 20
    /**
     * Stays -1 until the tabs are built, then holds the ptype of the selected category.
     */
    private var ptype = -1

    override fun initDataAndView() {
        requireView().findViewById<RecyclerView>(R.id.tabRecyclerView).layoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        // Refreshing restarts from the first page, so the result replaces the whole list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setNewsList()
            }
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            setNewsList()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            mPage = initPage
            setNewsList()
        }
    }

    override fun createTipDialog() {  //设置Loading对话框
        mLoadingDialog = LoadingDialog(mActivity!!)
    }

    override fun initViewObserver() {
        // An empty category list shows the empty message; otherwise the tabs are built, which also
        // starts the first list request.
        mViewModel.mCategory.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data.isNullOrEmpty())
                        requireView().findViewById<StateLayout>(R.id.mStateLayout)
                            .emplyMessage("\u6682\u65e0\u6f14\u51fa", R.mipmap.icon_empty_all)
                    else {
                        requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
                        setTab(it.data)
                    }
                }
                Status.ERROR, Status.FAIL -> {
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
            }
        })
        mViewModel.mDateList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The refresh spinner is only for first-page loads; later pages rely on the
                    // adapter's load-more footer.
                    if (mPage == initPage)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                }
                Status.ERROR, Status.FAIL -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    // A failure on the first page swaps in the error view, but a failure on a
                    // later page only marks the footer failed and keeps the rows already shown.
                    if (mPage == initPage) requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView() else mAdapter?.loadFail()
                }
                Status.SUCCESS -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    // mPage is only incremented after a non-empty result, so here it still
                    // identifies the page this response belongs to.
                    if (mPage == initPage)
                        initData(it.data)
                    else
                        loadMoreData(it.data)
                }
            }
        })
    }

    private fun setTab(list: List<Category>?) {
        if (!list.isNullOrEmpty()) {
            // isCheck is set on the shared Category object, so the copied list handed to the
            // adapter sees the first tab as selected.
            list[0].isCheck = true
            mTabAdapter = CalendarTabAdapter(mActivity!!, list.toMutableList())
            requireView().findViewById<RecyclerView>(R.id.tabRecyclerView).adapter = mTabAdapter
            // A tab click redraws the tabs and reloads page one with that tab's ptype. This
            // request passes no date argument, so the model's default is used.
            mTabAdapter!!.onItemClick = { position ->
                mTabAdapter!!.notifyDataSetChanged()
                mAdapter.refreshAfterLoadMore {
                    mPage = initPage
                    ptype = list[position].ptype
                    mViewModel.getDateList(current = mPage, size = loadSize, ptype = ptype, datetype = datetype)
                }
            }
            // This is the initial load for the first tab, made right after the tabs appear.
            mPage = initPage
            ptype = list[0].ptype
            mViewModel.getDateList(current = mPage, size = loadSize, ptype = ptype, datetype = datetype, date = date)
        } else
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("\u6682\u65e0\u6f14\u51fa", R.mipmap.icon_empty_all)

    }

    /**
     * Reuses the current mPage, ptype and date, so callers set mPage first.
     */
    private fun setNewsList() {
        mViewModel.getDateList(current = mPage, size = loadSize, ptype = ptype, datetype = datetype, date = date)
    }

    private fun initData(list: List<Show>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The first non-empty result creates the adapter and its load-more listener. The
            // listener reads mPage and ptype when it fires, so it always asks for the page after
            // the last one loaded.
            if (mAdapter == null) {
                mAdapter = SearchShowAdapter(mActivity!!, list.toMutableList(), "")
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity!!))
                mAdapter!!.setOnLoadMoreListener {
                    mViewModel.getDateList(current = mPage, size = loadSize, ptype = ptype, datetype = datetype, date = null)
                }
            } else {
                // On later first-page results, the adapter and a new layout manager are reattached
                // before the rows are replaced.
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                    LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(list.toMutableList())
            }
            // The page is advanced only when rows arrived. An empty first page leaves mPage at
            // initPage and shows the empty message instead.
            mPage += 1
        } else {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("\u6682\u65e0\u6f14\u51fa", R.mipmap.icon_empty_all)
        }
    }

    private fun loadMoreData(list: List<Show>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage += 1
        } else {
            // An empty later page is taken as the end of the data, so the footer switches to
            // no-more.
            mAdapter?.loadNoMoreData()
        }
    }

    /**
     * Rebuilding the categories re-selects the first tab and reloads page one on every visit.
     */
    override fun onFragmentVisibleToUser() {
        mPage = initPage
        mViewModel.getCategory()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun getLayoutId() = R.layout.fragment_calendar

    override fun getMViewModelVariableId() = -1

    override fun onFragmentFirstVisible() {
    }

}
