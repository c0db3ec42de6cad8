/*
 * Shows a paged list of shows in a RecyclerView and refreshes each item's countdown once a second.
 * Pages come from MusicViewModel, and the LiveData observer routes each result by its status.
 * mPage is the shared state: it is reset to the first page before any refresh and advances only
 * after a page loads. This lets the observer tell a fresh list from an appended one. Each
 * successful first-page load restarts the timer, which reloads page 1 when a runstatus-302 item's
 * countdown reaches zero.
 */
package com.solvomex.bayareamsg.ui.find.music

import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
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

class MusicActivity : BaseActivity<MusicViewModel,ViewDataBinding>() {
    override val mViewModel: MusicViewModel by viewModels()
    private var mAdapter: MusicAdapter? = null
    /**
     * The observer compares mPage to this value to decide between replacing the list and appending
     * to it.
     */
    private val initPage: Int = 1
    private var mPage: Int = initPage
    private val loadSize: Int = 100

    var subscribe: Disposable? = null
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }
    override fun initDataAndView() {
        val mToolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(mToolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true)
            .setToolBarTitle("南山流行音乐节")

        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Retrying from the error or empty view restarts at the first page, so the result is
        // treated as a fresh list.
        findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            mViewModel.getMusicList(mPage,loadSize)
        }
        findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            mPage = initPage
            mViewModel.getMusicList(mPage,loadSize)
        }

        mViewModel.getMusicList(mPage,loadSize)
        mViewModel.mMusicList.observe(this, Observer {
            when(it.status){
                Status.LOADING->{
                    if (mPage==initPage){

                    }else{

                    }
                }
                Status.ERROR,Status.FAIL->{
                    // A first-page failure replaces the screen with the error view. A later page
                    // only marks the load-more footer as failed, so the items already loaded stay
                    // visible.
                    if (mPage == initPage) findViewById<StateLayout>(R.id.mStateLayout).showErrorView() else mAdapter?.loadFail()
                }
                Status.SUCCESS->{
                    if (mPage==initPage){
                        initData(it.data)
                    }else{
                        loadMoreData(it.data)
                    }
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticking timer so it no longer touches the adapter after the activity is
        // destroyed.
        subscribe?.dispose()
    }
    private fun setTimer(){
        subscribe = Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
            }.subscribeOn(AndroidSchedulers.mainThread())
            .take(Long.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each tick decrements each item's countdown in order. If a runstatus-302 item
                // reaches zero, the tick reloads page 1, drops the timer and returns before
                // notifyDataSetChanged, and later items skip that tick. For example, a countdown
                // of 3 reaches zero on the third tick.
                for (data in mAdapter!!.mData){
                    data.countdown--
                    if (data.runstatus==302){
                        if (data.countdown==0L){
                            mPage=initPage
                            mViewModel.getMusicList(mPage,loadSize)
                            subscribe?.dispose()
                            subscribe =null
                            return@subscribe
                        }
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            },{
                // A timer error or completion also falls back to reloading page 1 and dropping the
                // timer.
                mPage=initPage
                mViewModel.getMusicList(mPage,loadSize)
                subscribe?.dispose()
                subscribe =null
            },{
                mPage=initPage
                mViewModel.getMusicList(mPage,loadSize)
                subscribe?.dispose()
                subscribe =null
            })

    }
    private fun initData(data: List<Show>?) {
        if (data.isNullOrEmpty()){
            val emptyView =  View.inflate(this, R.layout.activity_music_empty, null)
            findViewById<StateLayout>(R.id.mStateLayout).showEmpty(emptyView)
        }else{
            // The old timer is disposed before a new one starts below, so ticks from two timers do
            // not stack.
            subscribe?.dispose()
            subscribe =null
            findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The adapter is built only once. Later first-page results replace its contents
            // through setNewData.
            if (mAdapter == null) {
                mAdapter = MusicAdapter(
                    this,
                    data.toMutableList(),
                    ""
                )
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter!!.setOnLoadMoreListener {
                    // By now mPage already points past the last page loaded, so this requests the
                    // next page.
                    mViewModel.getMusicList(mPage,loadSize)
                }
            } else {
                mAdapter!!.setNewData(data.toMutableList())
            }
            //开启定时器
            setTimer()
            // After page 1 loads, mPage becomes 2, so the first load-more requests page 2.
            mPage ++

        }
    }
    private fun loadMoreData(data: List<Show>?) {
        if (data.isNullOrEmpty()){
           // An empty later page ends paging, and mPage is left unchanged.
           mAdapter?.loadNoMoreData()
        }else{
            mAdapter?.addData(data.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage ++
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_music_dis
    }

    override fun getMViewModelVariableId(): Int {
       return -1
    }
}
