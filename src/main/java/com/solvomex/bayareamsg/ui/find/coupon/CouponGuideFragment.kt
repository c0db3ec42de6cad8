/*
 * Shows a paged coupon list loaded through CouponViewModel by page, size, runstatus and
 * couponname, with header items between groups and a one-second countdown that can trigger a
 * reload. Pull-to-refresh, state-layout clicks, becoming visible and a successful grab all reset
 * mPage to 1 and call setList. The SUCCESS observer then picks initData or loadMoreData by
 * comparing mPage with initPage. Tapping an item stores it in cItem and starts a chain: user info,
 * then verification and violation checks, then grab state, then getCoupon, then a success dialog
 * and a reload. Each dialog is created once and reused.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.show.ViolatePermanentDialog
import com.solvomex.bayareamsg.ui.find.show.ViolateTemporaryDialog
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

import org.greenrobot.eventbus.EventBus

class CouponGuideFragment():BaseLazyFragment<CouponViewModel,ViewDataBinding>() {
    /**
     * Values go into the arguments bundle rather than fields, so the getters below can read them
     * back after the fragment is recreated through the no-argument constructor; requireArguments
     * throws if the fragment has no arguments.
     */
    constructor(couponname: String?, runstatus: Int) : this() { arguments = bundleOf("couponname" to couponname, "runstatus" to runstatus) }
    val couponname get() = requireArguments().getString("couponname")
    val runstatus get() = requireArguments().getInt("runstatus")

    override val mViewModel: CouponViewModel by viewModels()
    override fun getMViewModelVariableId(): Int  = -1
    override fun getLayoutId(): Int = R.layout.fragment_onlyrecycle
    override fun onFragmentFirstVisible() { }

    /**
     * Coupon last tapped in the list; the grab-state SUCCESS branch grabs this item and does
     * nothing while it is null.
     */
    var cItem:Coupon?=null
    private val initPage = 1
    /**
     * Page to request next. initData and loadMoreData each increment it after handling a non-empty
     * page, so after the first page it is 2 and the next load-more asks for page 2.
     */
    private var mPage = initPage
    private val loadSize = 20

    private var grabSuccessDialog: GrabSuccessDialog? = null
    private var mVerifiedDialog: VerifiedDialog? = null
    private var mViolateNumDialog: ViolateCouponNumDialog? = null
    private var mViolatePermanentDialog: ViolatePermanentDialog? = null
    private var mViolateTemporaryDialog: ViolateTemporaryDialog? = null

    override fun initDataAndView() {

        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        //下拉刷新
        mRefreshLayout.setOnRefreshListener {
            mPage = initPage
            setList()
        }
        mStateLayout.setOnErrorClick { mPage = initPage; setList() }
        mStateLayout.setOnEmptyClick { mPage = initPage; setList() }
    }

    override fun createTipDialog() {
        setMLoadingDialog(LoadingDialog(mActivity))
    }

    override fun initViewObserver() {

        mViewModel.mCouponList.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // mPage equals initPage only until the first page has been handled, which
                    // separates a fresh load from a load-more.
                    if (mPage == initPage) initData(it.data)
                    else loadMoreData(it.data)
                }
                Status.FAIL,Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    showLoadErrorView()
                }
                Status.LOADING -> {
                    // Only first-page loads show the pull-to-refresh spinner; load-more relies on
                    // the adapter's load-more view.
                    if (mPage == initPage)  mRefreshLayout.isRefreshing = true
                }
            }
        })

        mViewModel.mUserInfoEvent.observe(this, Observer {
            val t = it.contentIfNotHandled
            if (t!=null) {
                EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                // Checks run in order and the first match wins, so an unverified user is stopped
                // before violation counts are read. For example, violatenum 4 fails the >= 6 test
                // and shows the temporary dialog. Only a user with ischeckidcard not 0 and
                // violatenum 0 goes straight on to the grab-state request.
                when {
                    t.ischeckidcard == 0 -> showVerifiedDialog()
                    t.violatenum >= 6 -> showViolatePermanentDialog(t)
                    t.violatenum >= 3 -> showViolateTemporaryDialog(t)
                    t.violatenum >= 1 -> showViolateNumDialog(t)
                    else -> mViewModel.getUserGrabTicketsState()
                }
            }
        })

        mViewModel.mUserGrabTicketsState.observe(this, Observer {
            when(it.status){
                // cItem is read when the result arrives, so the coupon grabbed is whichever item
                // was tapped last.
                Status.SUCCESS -> cItem?.run {
                    mViewModel.getCoupon(this) }
                Status.FAIL -> {
                    it.message?.let { err->ToastUtils.showToast(mActivity,err) }
                }
            }
        })


        mViewModel.mGetCouponEvent.observe(this, Observer {
            val t:String? = it.contentIfNotHandled
            if (t!=null){
                showGrabSuccessDialog(t)
                // The list reloads from the first page after the grab.
                mPage = initPage
                setList()

            }
        })
    }


    private fun setList(){
        mViewModel.getCouponList(mPage, loadSize,runstatus,couponname)
    }


    private fun showLoadErrorView() {
        mAdapter?.run {
            if (isLoading) {
                loadFail()
            }
        }
        // The full error view appears only when the adapter holds nothing; with items on screen
        // the list is kept and only the load-more footer shows the failure.
        if (mAdapter?.getMData().isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }


    private var mAdapter: CouponGuideAdapter? = null

    var subscribe: Disposable? = null

    val coupons:MutableList<Coupon> = mutableListOf()

    private fun initData(data: List<Coupon>?){
        mRefreshLayout.isRefreshing = false
        coupons.clear()
        // Clearing the list and stopping the old timer happen before the empty check. An empty
        // result therefore leaves no countdown running and mPage stays at 1.
        subscribe?.dispose()

        if (data.isNullOrEmpty()) {
            mStateLayout.emplyMessage("已经抢光了",R.mipmap.icon_c_empty)
            return
        }
        // a header item is inserted before each group of coupons sharing the same formattime
        coupons.add(Coupon(formattime = data[0].formattime, isGroup = true))
        for (i in data.indices){
            data[i].run {
                if (this.formattime != coupons[coupons.lastIndex].formattime){
                    coupons.add(Coupon(formattime = data[i].formattime, isGroup = true))
                }
                coupons.add(data[i])
            }
        }

        mStateLayout.showContentView()
        // The adapter is built only once and receives a copy of coupons, so the later clear() on
        // coupons does not touch the adapter's data.
        if (mAdapter == null) {
            mAdapter= CouponGuideAdapter(
                mActivity,
                coupons.toMutableList()
            ).run {
                mRecyclerView.adapter = this
                setLoadMoreView(SimpleLoadMoreView(mActivity))
                setOnLoadMoreListener { setList() }
                // A tap does not grab directly; it stores the item and starts the chain handled by
                // the observers through getUserInfo.
                onItemClick = {
                    cItem = it
                    mViewModel.getUserInfo() }
                this
            }
        } else {
            val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
            staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            mRecyclerView.run {
                layoutManager = staggeredGridLayoutManager
                adapter = mAdapter
                mAdapter?.setNewData(coupons.toMutableList())
            }
        }

        // After the first page mPage becomes 2, and a new countdown starts over the adapter's
        // items.
        mPage++
        setTimer()
    }

    private fun loadMoreData(data: List<Coupon>?) {
        if (data.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
            return
        }
        val coupons1:MutableList<Coupon> = mutableListOf()
        // Requires the adapter to exist and hold at least one item, because the first new item is
        // compared with the last listed one. Example: the list ends with formattime A and the new
        // page has A, A, B; no header goes before the two A items and one header goes before B.
        val currentList = mAdapter!!.getMData()
        for (i in data.indices){
            data[i].run {
                val lastFormattime = if (coupons1.isEmpty()) currentList[currentList.lastIndex].formattime
                    else coupons1[coupons1.lastIndex].formattime
                if (this.formattime != lastFormattime){
                    coupons1.add(Coupon(formattime = data[i].formattime, isGroup = true))
                }
                coupons1.add(data[i])
            }
        }
        mAdapter?.addData(coupons1.toMutableList())
        mAdapter?.loadMoreSuccess()
        mPage++
    }


    override fun onFragmentVisibleToUser() {
        // Runs on every return to visibility, so the list is always reloaded from page 1.
        mPage = initPage
        setList()
    }

    override fun onDestroyView() {
        // Stops the ticks before the view goes away, since each tick reads the adapter and may
        // reload the list.
        subscribe?.dispose()
        subscribe = null
        super.onDestroyView()
    }

    private fun setTimer(){
        // setTimer is only called from initData right after the previous subscription is disposed.
        // Errors and completion reload the first page and drop the subscription, the same as a
        // countdown reaching 0.
        subscribe= Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe{}
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(Long.MAX_VALUE).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Every second each item's countdown drops by 1. The first item that is not
                // runstatus 303 and reaches 0 reloads the list from the first page and stops the timer.
                mAdapter!!.getMData().forEach {
                    it.countdown -= 1
                    if (it.runstatus!=303&&it.countdown == 0L){
                        mPage = initPage
                        setList()
                        subscribe?.dispose()
                        subscribe = null
                        return@subscribe
                    }
                }
                // Countdowns are changed in place on the adapter's items, so the whole list is
                // redrawn on every tick.
                mAdapter!!.notifyDataSetChanged()
            },{ mPage = initPage; setList();subscribe?.dispose();subscribe = null},{mPage = initPage; setList();subscribe?.dispose();subscribe = null })
    }




    private fun showVerifiedDialog() {
        if (mVerifiedDialog == null) {
            mVerifiedDialog = VerifiedDialog(mActivity)
        }
        mVerifiedDialog?.show()
    }

    private fun showViolatePermanentDialog(userInfo: UserInfo) {
        if (mViolatePermanentDialog == null) {
            mViolatePermanentDialog = ViolatePermanentDialog(mActivity)
        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }

    private fun showViolateTemporaryDialog(userInfo: UserInfo) {
        if (mViolateTemporaryDialog == null) {
            mViolateTemporaryDialog = ViolateTemporaryDialog(mActivity)
        }
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    private fun showViolateNumDialog(info: UserInfo) {
        info.run {
            // The stored key is mobile followed by violatenum=<count>. When it matches, the dialog
            // is skipped and the grab continues, so a changed count or a different account shows
            // the dialog again.
            val viola = "$mobile" + "violatenum=$violatenum"
            if (SPUtils.getViolateNum() != null && SPUtils.getViolateNum() == viola) {
                mViewModel.getUserGrabTicketsState()
                return
            }
            if (mViolateNumDialog == null) {
                // The confirm callback is set only when the dialog is first created; confirming
                // continues to the grab-state check.
                mViolateNumDialog = ViolateCouponNumDialog(mActivity).also {
                    it.onConfirmClick = {
                        mViewModel.getUserGrabTicketsState()
                    }
                }
            }
            mViolateNumDialog?.setNum(violatenum)
            mViolateNumDialog?.show()
        }

    }


    private fun showGrabSuccessDialog(id: String) {
        if (grabSuccessDialog == null) {
            grabSuccessDialog = GrabSuccessDialog()
        }
        // The reused dialog gets the new id and click handler on each show; the update click
        // starts an activity for a UserCoupon built from the callback's value.
        grabSuccessDialog?.run {
            this.id = id
            isCanCancel = true
            onUpdateClick = {
                HandlerContentType.startActivity(mActivity, UserCoupon(it))
            }
            this.show(this@CouponGuideFragment.childFragmentManager, this.javaClass.simpleName)
        }
    }
}
