package com.solvomex.bayareamsg.ui.find.search

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

/**
 * A page of the find search screens: shows, page by page. A result page searches each word its
 * activity posts to [words] and highlights it; a first page (no [words]) lists everything at once.
 */
abstract class ShowPagesFragment<VM : BaseViewModel<*>> : BaseFragment<VM, ViewDataBinding>() {

    /** Where the view model posts the pages of this list. */
    protected abstract val pages: LiveData<Event<Result<List<Show>>>>

    /** The words the activity posts; null for a first page. */
    protected open val words: LiveData<Event<String>>? = null

    /** Asks the view model for one page; word is null on a first page. */
    protected abstract fun request(page: Int, size: Int, word: String?)

    protected abstract fun newAdapter(list: MutableList<Show>, word: String?): BaseRecyclerViewAdapter<Show>

    /** Switches the activity's search off while a search is in flight, and on again after it. */
    protected open fun enableSearch(enable: Boolean) {}

    private val initPage = 1
    // The next page to request; it moves on only after a page with data.
    private var mPage = initPage
    private val loadSize = 20
    private var mAdapter: BaseRecyclerViewAdapter<Show>? = null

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
        if (words == null) load()
    }

    private fun reload() {
        if (words != null && mSearchWord == null) {
            mRefreshLayout.isRefreshing = false
            return
        }
        mPage = initPage
        load()
    }

    private fun load() {
        enableSearch(false)
        request(mPage, loadSize, mSearchWord)
    }

    override fun initViewObserver() {
        words?.observe(viewLifecycleOwner, Observer { event ->
            // Each posted word is searched once, from the first page.
            event.contentIfNotHandled?.let { word ->
                mSearchWord = word
                mPage = initPage
                mStateLayout.showContentView()
                load()
            }
        })
        pages.observe(viewLifecycleOwner, Observer { event ->
            val result = event.contentIfNotHandled ?: return@Observer
            when (result.status) {
                Status.LOADING -> {
                    // The footer shows load-more progress; the spinner is for first pages only.
                    if (mPage == initPage) mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    enableSearch(true)
                    mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) initData(result.data) else loadMoreData(result.data)
                }
                Status.FAIL, Status.ERROR -> {
                    enableSearch(true)
                    showLoadErrorView()
                }
            }
        })
    }

    private fun initData(list: List<Show>?) {
        if (list.isNullOrEmpty()) {
            mAdapter?.setNewData(mutableListOf())
            mStateLayout.emplyMessage(if (words == null) "暂无数据" else "暂无搜索结果", R.mipmap.icon_empty_all)
        } else {
            mStateLayout.showContentView()
            // A first page starts a new list, with the word it was searched for.
            mAdapter = newAdapter(list.toMutableList(), mSearchWord).also {
                it.loadMoreView = SimpleLoadMoreView(mActivity)
                it.setOnLoadMoreListener { load() }
            }
            mRecyclerView.adapter = mAdapter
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
}
