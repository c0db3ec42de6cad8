/*
 * Shows a paged list of discount tickets that the activity requests through DiscountViewModel and
 * renders from its mDiscountList LiveData. The observer sends page-one successes to initData,
 * which builds or refills ShowDiscountAdapter and starts a one-second timer, and sends later pages
 * to loadMoreData, which appends them. mPage is shared state: it is reset to initPage before every
 * full reload and advanced after each non-empty page, so the observer can tell a first load from a
 * load-more. The timer counts each show down and triggers a full reload through regetData once a
 * show with runstatus 302 reaches zero.
 */
package com.solvomex.bayareamsg.ui.find.discount

import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.widget.RPToolbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 优惠票列表
 */
class DiscountActivity : BaseActivity<DiscountViewModel, ViewDataBinding>() {
    override val mViewModel: DiscountViewModel by viewModels()
    /**
     * Handle of the running countdown interval, kept so it can be disposed before a new timer
     * starts, on reload and in onDestroy.
     */
    var subscribe: Disposable?=null

    private val initPage = 1
    /**
     * Next page to request: 1 until the first page succeeds, then 2, 3 and so on after each
     * non-empty page.
     */
    private var mPage = initPage
    private val loadSize = 100

    private var mAdapter: ShowDiscountAdapter? = null
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {

        // Missing or empty extras fall back to the discount string and to "-1", the same default
        // the view model uses for par.
        var title: String? = intent.getStringExtra("title")
        if (title.isNullOrEmpty())
            title = getString(R.string.discount)


        var par: String? = intent.getStringExtra("par")
        if (par.isNullOrEmpty())
            par = "-1"

        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(title!!)


        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)

        mRecyclerView.layoutManager = LinearLayoutManager(this@DiscountActivity)

        // Retrying from the error or empty state restarts at page one, so the result goes through
        // initData and replaces the whole list.
        findViewById<StateLayout>(R.id.mStateLayout).onErrorClick = { view ->
            mPage = initPage
            mViewModel.getDiscountList(mPage, loadSize,par)
        }
        findViewById<StateLayout>(R.id.mStateLayout).onEmptyClick = { view ->
            mPage = initPage
            mViewModel.getDiscountList(mPage, loadSize,par)
        }

        mViewModel.getDiscountList(mPage, loadSize,par)

        mViewModel.mDiscountList.observe(this@DiscountActivity, Observer { result ->
            when (result.status) {
                Status.LOADING -> {
                    if (mPage == initPage) {
                    } else {
                    }
                }

                Status.FAIL, Status.ERROR -> {
                    // A failed first page replaces the screen with the error view, while a failed
                    // later page only marks the load-more footer as failed and keeps the loaded
                    // items.
                    if (mPage == initPage) findViewById<StateLayout>(R.id.mStateLayout).showErrorView() else mAdapter?.loadFail()

                }
                Status.SUCCESS -> {
                    if (mPage == initPage) {
                        initData(result.data,par)
                    } else {
                        loadMoreData(result.data)
                    }
                }

            }
        })
    }

    //过期后，重新获取
    private fun setTimer(par:String) {

        // Results are observed on the main thread, so each tick can change adapter data and notify
        // the adapter directly.
        subscribe = Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(Long.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Each tick decrements every show's countdown in list order. A show with
                    // runstatus 302 whose countdown is already 0 stops the tick and reloads page
                    // one, and shows earlier in the list have already been decremented by then.
                    // For example, a show at 1 reads 0 after one tick and triggers the reload on
                    // the next tick.
                    for (show in mAdapter!!.mData) {
                        if (show.runstatus == 302 && show.countdown == 0L) {
                            regetData(par)
                            return@subscribe
                        } else {
                            show.countdown = show.countdown - 1
                        }

                    }
                    mAdapter!!.notifyDataSetChanged()

                },
                {
                    // An error or completion of the interval also falls back to a full reload.
                    regetData(par)

                },
                {
                    regetData(par)
                })
    }

    fun regetData(par:String) {
        // Disposing first stops further ticks from decrementing the old list while page one is
        // fetched again.
        subscribe?.dispose()
        subscribe = null
        mPage = initPage
        mViewModel.getDiscountList(mPage, loadSize,par)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so it no longer touches the adapter after the activity is gone.
        subscribe?.dispose()
    }

    private fun initData(it: List<Show>?,par:String) {
        if (!it.isNullOrEmpty()) {
            // The old timer is disposed before setTimer so that only one interval runs; with two
            // running, countdowns would drop by two each second.
            subscribe?.dispose()
            subscribe=null
            findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            val view = findViewById<RecyclerView>(R.id.mRecyclerView)

            if (mAdapter==null){
                mAdapter = ShowDiscountAdapter(this, it.toMutableList(),"")
                view.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter!!.setOnLoadMoreListener {
                    // Reads mPage at call time, so after the first page succeeds this asks for
                    // page 2 with size 100.
                    mViewModel.getDiscountList(mPage, loadSize,par)
                }
            }else{
                mAdapter!!.setNewData(it.toMutableList())
            }

            //开启定时器
            setTimer(par)


            mPage++
        } else {

            // An empty first page shows the empty state instead of the list.
            findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无可抢的票", R.mipmap.icon_empty_all)
        }
    }

    private fun loadMoreData(it: List<Show>?) {
        if (!it.isNullOrEmpty()) {
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            // An empty later page tells the adapter there is nothing more to load, and mPage is
            // not advanced.
            mAdapter?.loadNoMoreData()
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_discount
    override fun getMViewModelVariableId(): Int = -1

}
