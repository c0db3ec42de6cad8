/*
 * Shows a paged list of theme activities with pull-to-refresh, retry on error and load-more
 * paging. Every request goes through mViewModel.getActiviceList(mPage, loadSize), and one observer
 * on mActiviceList routes each result: loading shows the refresh spinner, errors go to
 * showLoadErrorView, and success goes to initData when mPage equals initPage or to loadMoreData
 * otherwise. mPage is shared state: refresh and error retry reset it to initPage, and each
 * non-empty success advances it, so it holds the next page to request. The adapter is created on
 * the first non-empty first page and reused after that.
 */
package com.solvomex.bayareamsg.ui.find.subject

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_onlyrecycle.*

class SubjectActivity:BaseActivity<SubjectViewModel,ViewDataBinding>() {
    override val mViewModel:SubjectViewModel by viewModels()
    private var mAdapter: SubjectAdapter?=null
    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true).setToolBarTitle("主题活动")
        initRecyclerView()
    }

    // Page number that marks a fresh list: a success that arrives while mPage equals it replaces
    // the content instead of appending.
    val initPage = 1
    var mPage = initPage
    val loadSize = 20

    private fun initRecyclerView(){
        mRecyclerView.layoutManager= LinearLayoutManager(this)
        // The first request is made before the observer below is registered. LiveData hands the
        // latest value to a new observer, so that first result still reaches it.
        mViewModel.getActiviceList(mPage,loadSize)
        mRefreshLayout.setOnRefreshListener {
            // The page reset runs inside refreshAfterLoadMore, which is called on the nullable
            // adapter, so it also runs before any adapter exists.
            mAdapter.refreshAfterLoadMore {
                mPage =initPage
                mViewModel.getActiviceList(mPage,loadSize)
            }
        }
        mStateLayout.setOnErrorClick {
            mPage =initPage
            mViewModel.getActiviceList(mPage,loadSize)
        }
        mViewModel.mActiviceList.observe(this, Observer {
            when(it.status){
                Status.LOADING->{
                    // The spinner is skipped only during a load-more. A null adapter makes
                    // isLoading null, which still shows the spinner.
                    if(mAdapter?.isLoading != true) mRefreshLayout.isRefreshing = true
                }
                Status.ERROR,Status.FAIL->{
                    showLoadErrorView()
                }
                Status.SUCCESS->{
                        // Example: page 1 succeeds and mPage becomes 2, so the next success
                        // appends. A refresh sets mPage back to 1, so its result replaces the
                        // list.
                        if(mPage == initPage){
                            initData(it.data)
                        }else{
                            loadMoreData(it.data)
                        }
                }
            }
        })
    }

    private fun showLoadErrorView(){
        // A failed load-more is reported on the adapter's footer. Otherwise the refresh spinner is
        // stopped.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }
        // The full-screen error view appears only when nothing is listed, so a failed page 3 keeps
        // pages 1–2 on screen.
        if (mAdapter == null || (mAdapter != null &&(mAdapter?.mData == null || mAdapter?.mData!!.isEmpty()))) {
            mStateLayout.showErrorView()
        }
    }

    private fun initData(list: List<ThemeActivities>?) {
        // An empty first page shows the empty message and leaves mPage unchanged, so the next
        // success is still treated as a first page.
        if (!(list.isNullOrEmpty())) {
                mStateLayout.showContentView()
                if (mAdapter == null) {
                    mAdapter = SubjectAdapter(this, list.toMutableList())
                    mRecyclerView.adapter = mAdapter
                    mAdapter!!.loadMoreView = SimpleLoadMoreView(this)
                    // mPage is read when the listener fires, so it always requests the page after
                    // the last one loaded.
                    mAdapter!!.setOnLoadMoreListener {
                        mViewModel.getActiviceList( mPage,loadSize)
                    }
                } else {
                    mRecyclerView.adapter = mAdapter
                    mAdapter!!.setNewData(list.toMutableList())
                }
                mPage++
        } else {
            mStateLayout.emplyMessage("暂无数据",R.mipmap.icon_empty_activity)
        }
        mRefreshLayout.isRefreshing = false
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData(list: List<ThemeActivities>?) {
        // This relies on initData having created mAdapter. An empty page ends paging and does not
        // advance mPage.
        if (!(list.isNullOrEmpty())) {
            mAdapter!!.addData(list.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            mAdapter!!.loadNoMoreData()
        }
        mRefreshLayout.isRefreshing = false
    }

    override fun getLayoutId()  = R.layout.activity_onlyrecycle

    override fun getMViewModelVariableId() = -1

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }
}
