/*
 * Shows a paged list of shows in a recycler view, asking the view model for 100 items per page and
 * rendering each observed result. The first page fills or replaces the adapter and switches the
 * state layout between content, empty and error views. Later pages are requested through the
 * adapter's load-more callback and appended. mPage is shared by all these paths: it starts at 1,
 * advances after each non-empty page, and the error and empty retry clicks reset it to 1.
 */
package com.solvomex.bayareamsg.ui.find.cinema

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_cinema.*

class CinemaActivity : BaseActivity<CinemaViewModel, ViewDataBinding>() {
    private var    mAdapter : CinemaAdapter? = null
    override val  mViewModel: CinemaViewModel by viewModels()
    private val   initPage = 1
    private var   mPage = initPage
    private val   loadSize = 100

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
               onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(getString(R.string.all_cinema))

        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // Retries restart at page 1 so that the observer routes the result through initData rather
        // than appending it.
        mStateLayout.setOnErrorClick {
             mPage = initPage
            mViewModel.getDiscountList(mPage,loadSize)
        }
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            mViewModel.getDiscountList(mPage,loadSize)
        }

        mViewModel.getDiscountList(mPage,loadSize)

        mViewModel.mDiscountList.observe(this, observer)
    }

    private fun initData(it: List<Show>?){
        if(it!=null && it.isNotEmpty()){
            mStateLayout.showContentView()
            // The adapter and its load-more listener are created only once; later first-page
            // results just replace its data.
            if(mAdapter==null){
                mAdapter = CinemaAdapter(this,it.toMutableList(),"")
                mRecyclerView.adapter = mAdapter
                mAdapter!!.run {
                    this.setLoadMoreView(SimpleLoadMoreView(this@CinemaActivity))
                    this.setOnLoadMoreListener {
                        // Uses mPage as already advanced, so after the first page loads this
                        // requests page 2.
                        mViewModel.getDiscountList(mPage,loadSize)
                    }
                }
            }else{
                mAdapter?.setNewData(it.toMutableList())
            }
            // mPage advances only on non-empty results, so an empty first page leaves it at 1 and
            // the next success is again treated as a first page.
            mPage ++
        }else{
           mStateLayout.emplyMessage(resIdStr = "暂无可抢的票",drawableId = R.mipmap.icon_empty_all)
        }
    }
    private fun loadMoreData(it: List<Show>?){
        if(it!=null && it.isNotEmpty()){
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage ++
        }else{
             // An empty later page ends paging without advancing mPage.
             mAdapter?.loadNoMoreData()
        }
    }
    private val observer : Observer<Result<List<Show>?>> = Observer {

        when (it.status) {
            Status.LOADING -> {
            }
            Status.FAIL,Status.ERROR -> {
                // At page 1 nothing is shown yet, so the whole layout shows the error. Otherwise
                // only the load-more footer fails, and mPage is unchanged, so a retry asks for the
                // same page.
                if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()

            }
            Status.SUCCESS ->{
                // the first page replaces the list, later pages are appended
                if (mPage==initPage)
                    initData(it.data)
                else
                    loadMoreData(it.data)
            }
            else -> {
            }

        }
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_cinema
    }


}
