/*
 * Displays a paged list of sessions from the view model, adding a header row each time the status
 * changes from one entry to the next. setList requests page mPage, and the observer on
 * mSessionsListEvent passes a success to initData while mPage equals initPage, otherwise to
 * loadMoreData. Both advance mPage only when the page had items. Becoming visible and
 * pull-to-refresh go back to the first page, while the adapter's load-more listener asks for the
 * next one.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Sessions
import kotlinx.android.synthetic.main.fragment_reservation.*

class SessionsFragment() : BaseLazyFragment<WalletViewModel, ViewDataBinding>() {
    // Keeps type in the fragment arguments so it is restored with the fragment; the getter's
    // requireArguments throws if the no-arg constructor was used without arguments.
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")
    private var mAdapter: SessionsAdapter? = null
    override val mViewModel: WalletViewModel by viewModels()
    private val initPage = 1
    private var mPage = initPage
    private val loadSize = 20
    val sessionsList = mutableListOf<Sessions>()

    override fun getLayoutId() = R.layout.fragment_reservation

    override fun getMViewModelVariableId() = -1

    override fun initDataAndView() {
        //RecyclerView全部都是用默认
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        //设置下拉刷新
        mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setList()
            }
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun initViewObserver() {
        mViewModel.mSessionsListEvent.observe(this, Observer { response ->
            when (response.status) {
                Status.LOADING -> {
                    // The refresh spinner shows only when no load-more is running, so paging
                    // relies on the adapter's load-more footer instead.
                    if (mAdapter == null || !mAdapter!!.isLoading) {
                        //如果不是上拉加载，而是通过下拉加载的数据，则显示下拉的圆形进度条
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // Because mPage grows only after a page with items, an empty first response
                    // leaves it at initPage and the next success is again treated as a first load.
                    if (mPage == initPage) {
                        //表示是初始化 进行初始化数据的逻辑
                        initData(response.data?.toMutableList())
                    } else {
                        //表示上拉加载数据的逻辑
                        loadMoreData(response.data)
                    }
                    //圆形进度停止
                    mRefreshLayout.isRefreshing = false
                }
                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }
                else -> {
                }
            }
        })
    }

    /**
     * 请求场次列表数据
     *
     */

    private fun setList() {
        mViewModel.getSessionsList(mPage, loadSize)
    }


    private fun showLoadErrorView() {
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }

        // The error view replaces the list only when the adapter is missing or empty, so a failed
        // later page keeps the rows already shown.
        if (mAdapter?.mData.isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }


    /**
     * 第一次加载数据的时候
     */
    private fun initData(data: List<Sessions>?) {
        sessionsList.clear()
        if (data.isNullOrEmpty()) {
            //显示空布局
            mStateLayout.emplyMessage(
                "暂无购票记录",
                R.mipmap.icon_empty_ticket
            )
        } else {
            // Seeding a header for the first status lets the loop add headers only on changes;
            // e.g. statuses A, A, B become header A, A, A, header B, B.
            sessionsList.add(Sessions(status = data!![0].status, isGroup = true))
            for (i in data.indices)
            {
                if ((data[i].status != sessionsList.last().status))
                {
                    sessionsList.add(Sessions(status = data[i].status, isGroup = true))
                }
                sessionsList.add(data[i])
            }

            mStateLayout.showContentView()
            if (mAdapter == null) {
                //初始化adapter
                mAdapter = SessionsAdapter(mActivity, sessionsList.toMutableList())
                mRecyclerView.adapter = mAdapter
                //设置上拉加载
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter!!.setOnLoadMoreListener {
                    //上拉加载的请求数据
                    setList()
                }
            } else {
                //设置adapter
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(sessionsList.toMutableList())
            }
            mPage++
        }
    }

    private fun loadMoreData(data: List<Sessions>?) {
        if (data.isNullOrEmpty()) {
            //显示全部加载完成
            mAdapter?.loadNoMoreData()
        } else {
            val sessionsList_: MutableList<Sessions> = mutableListOf()
            val tp = mAdapter!!.mData
            for (i in data.indices)
            {
                //分组标题与本页数据一起追加，保证顺序
                val last = if (sessionsList_.isEmpty()) tp.last() else sessionsList_.last()
                if ((data[i].status != last.status))
                {
                    sessionsList_.add(Sessions(status = data[i].status, isGroup = true))
                }
                sessionsList_.add(data[i])
            }
            mAdapter?.addData(sessionsList_.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    override fun onFragmentVisibleToUser() {

        // Each time the fragment becomes visible the list reloads from page one, and that response
        // goes through initData.
        mPage = 1
        setList()


    }
}
