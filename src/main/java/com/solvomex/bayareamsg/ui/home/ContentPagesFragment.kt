/*
 * Pages a tab's articles. The first time the tab is visible it calls reload, which asks for page
 * 1, and the observer on pages treats each answer as a first page or a next page according to
 * mPage. Subclasses supply the LiveData, the request and the adapter. Refresh, error clicks and
 * empty clicks all restart at page 1, while the adapter's load-more asks for mPage.
 */
package com.solvomex.bayareamsg.ui.home

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import kotlinx.android.synthetic.main.fragment_homecontent.*

/**
 * One tab of a media account's or a special topic's page: its articles, paged, loaded the first
 * time the tab shows.
 */
abstract class ContentPagesFragment : BaseLazyFragment<ContentViewModel, ViewDataBinding>() {

    // viewModels() scopes the view model to this fragment, so each tab has its own.
    override val mViewModel: ContentViewModel by viewModels()

    /** Where the view model posts the pages of this tab. */
    protected abstract val pages: LiveData<Result<List<Content>>>

    /** Asks the view model for one page. */
    protected abstract fun request(page: Int, size: Int)

    protected abstract fun newAdapter(list: MutableList<Content>): BaseRecyclerViewAdapter<Content>

    private var mAdapter: BaseRecyclerViewAdapter<Content>? = null
    private val initPage = 1
    // The next page to ask for. It moves on only after a non-empty page, so after pages 1 and 2
    // load it is 3.
    private var mPage = initPage
    private val loadSize = 20

    override fun getLayoutId(): Int = R.layout.fragment_homecontent

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener { reload() }
        mStateLayout.setOnErrorClick {
            mStateLayout.showContentView()
            reload()
        }
        mStateLayout.setOnEmptyClick {
            mStateLayout.showContentView()
            reload()
        }
    }

    override fun initViewObserver() {
        pages.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> if (mPage == initPage) mRefreshLayout.isRefreshing = true
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(it.data) else loadMoreData(it.data)
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    // A failed first page shows the error view; a failed later page only marks the
                    // load-more footer.
                    if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()
                }
                else -> {}
            }
        })
    }

    // Open, so subclasses may add work around the page 1 request.
    protected open fun reload() {
        mPage = initPage
        request(mPage, loadSize)
    }

    private fun initData(list: List<Content>?) {
        if (list.isNullOrEmpty()) {
            // An empty first page clears any list from before and shows the empty message; mPage
            // stays at 1.
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage("暂无内容", R.mipmap.icon_empty_collect)
            return
        }
        mStateLayout.showContentView()
        // The adapter and its load-more listener are made once; a later refresh swaps the new list
        // into the same adapter.
        if (mAdapter == null) {
            mAdapter = newAdapter(list.toMutableList())
            mRecyclerView.adapter = mAdapter
            mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
            mAdapter!!.setOnLoadMoreListener { request(mPage, loadSize) }
        } else {
            mAdapter!!.setNewData(list.toMutableList())
        }
        mPage++
    }

    private fun loadMoreData(list: List<Content>?) {
        if (list.isNullOrEmpty()) {
            // An empty later page ends load-more, and mPage stays where it is.
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    // The base class calls this the first time the tab shows, which starts the first load.
    override fun onFragmentFirstVisible() {
        reload()
    }
}
