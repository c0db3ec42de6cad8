/*
 * Shows a paged list of reservations for the type passed in the fragment arguments, with
 * pull-to-refresh and load-more. Each visit resets to page 1 and asks the view model for a page.
 * The observer sends a success to initData while on the first page and to loadMoreData otherwise.
 * After a first page is shown, a one-second timer counts every item down and reloads page 1 when
 * it stops itself.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.ReservationStatus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import androidx.databinding.ViewDataBinding
import kotlinx.android.synthetic.main.fragment_reservation.*

/**
 *  预约
 */
class ReservationFragment() : BaseLazyFragment<ReservationViewModel, ViewDataBinding>() {
    // Keeping type in arguments lets it survive re-creation through the no-arg constructor; the
    // getter throws if arguments are missing.
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")

    override val mViewModel: ReservationViewModel by viewModels()

    private var mAdapter: ReservationAdapter? = null
    private val initPage = 1
    // Next page to request: reset to initPage before every full reload and increased only when a
    // non-empty page arrives.
    private var mPage = initPage

    private val loadSize = 20

    override fun getMViewModelVariableId(): Int = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_reservation
    }

    override fun initDataAndView() {
        mRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mActivity)
        // Resetting the page before setList makes the success handler treat the response as a
        // first page and replace the list.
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

    override fun initViewObserver() {
        mViewModel.mReservationListEvent.observe(this, Observer { listDataUiState ->
            when (listDataUiState.status) {
                Status.LOADING -> {
                    // During a load-more the adapter shows its own footer, so the refresh spinner
                    // is only shown for first-page loads.
                    if (!(mAdapter?.isLoading ?: false)) {
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // After page 1 arrives mPage becomes 2, so every later success is appended
                    // instead of replacing the list.
                    if (mPage == initPage) {
                        initData(listDataUiState.data)
                    } else {
                        loadMoreData(listDataUiState.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }
            }
        })

    }

    private fun setList() {
        mViewModel.getReservationList(type, mPage, loadSize)
    }

    private fun showLoadErrorView() {
        // A failed load-more is reported on the footer, otherwise the spinner is stopped; the
        // error view covers the screen only when no rows exist.
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }
        if (mAdapter?.mData.isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }

    private fun initData(reservations: List<ExhitionReservation>?) {
        // An empty first page shows the empty message and leaves mPage and any running timer
        // unchanged.
        if (reservations.isNullOrEmpty()) {
            mStateLayout.emplyMessage("暂无预约记录", R.mipmap.icon_empty_order)
        } else {
            // Disposing the old timer first keeps a single countdown running against the new rows.
            subscribe?.dispose()
            subscribe = null
            mStateLayout.showContentView()
            // The adapter and its load-more listener are created once; later first pages reuse it
            // and replace its data.
            if (mAdapter == null) {
                mAdapter = ReservationAdapter(mActivity, reservations.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setOnLoadMoreListener {
                    setList()
                }
            } else {
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter!!.setNewData(reservations.toMutableList())
            }
            setTimer()
            mPage++
        }

    }

    private fun loadMoreData(reservations: List<ExhitionReservation>?) {
        if (reservations.isNullOrEmpty()) {
            // An empty follow-up page ends paging without advancing mPage.
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(reservations.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }


    var subscribe: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        subscribe?.dispose()
        subscribe = null
    }

    // Ticks once a second on the main thread; each tick subtracts 1 from every item's countdown,
    // so a value of 3 reaches 0 after three ticks.
    private fun setTimer() {
        subscribe = Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(Long.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ time ->

                for (reservation in mAdapter!!.mData) {
                    reservation.countdown = reservation.countdown - 1
                    // An unstarted reservation reaching zero stops the timer and reloads page 1;
                    // returning skips the redraw and leaves later items undecremented on that
                    // tick.
                    if (reservation.scenestatus== ReservationStatus.UNSTARTED.status() && reservation.countdown==0L){
                        mPage = initPage
                        mViewModel.getReservationList(type, mPage, loadSize)
                        subscribe?.dispose()
                        subscribe = null
                        return@subscribe
                    }
                }
                mAdapter!!.notifyDataSetChanged()

            }, {
                // Error and completion both stop the timer and reload page 1 the same way.
                mPage = initPage
                mViewModel.getReservationList(type, mPage, loadSize)
                subscribe?.dispose()
                subscribe = null
            }, {
                mPage = initPage
                mViewModel.getReservationList(type, mPage, loadSize)
                subscribe?.dispose()
                subscribe = null
            })
    }


    override fun onFragmentFirstVisible() {
    }

    // Every time the fragment becomes visible, the list is reloaded from page 1.
    override fun onFragmentVisibleToUser() {
        mPage = initPage
        setList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

}
