/*
 * Shows a list of coupons that can be grabbed, counts each one down every second, and routes each
 * grab attempt through a chain of user checks before it is made. The first list load fills a
 * CouponAdapter and starts the timer. Tapping a coupon stores it in cItem and requests user info.
 * The user-info observer either shows a blocking dialog or asks for the grab-tickets state. When
 * that state succeeds, getCoupon is called with cItem, and its result event shows a success dialog
 * and reloads the list, which restarts the countdown.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.gym.CouponAdapter
import com.solvomex.bayareamsg.ui.find.show.ViolatePermanentDialog
import com.solvomex.bayareamsg.ui.find.show.ViolateTemporaryDialog
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class CouponCenterActivity : BaseActivity<CouponViewModel, ViewDataBinding>() {
    override val mViewModel: CouponViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.activity_coupon_center
    override fun getMViewModelVariableId(): Int = -1

    /**
     * Pages for the ViewPager; initTabAndRecyclerView appends to this list on every call.
     */
    private val fragmentList = mutableListOf<Fragment>()

    /**
     * Created on the first non-empty list and reused afterwards, so the item click handler is
     * attached only once. The timer dereferences it with !!, which relies on setTimer being called
     * only after this is assigned.
     */
    private var couponAdapter: CouponAdapter? = null
    var subscribe: Disposable? = null

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById(R.id.mToolbar)).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true)
            .setBackImgRes(R.mipmap.icon_back_w)
            .setToolBarTitle("抢券专场")
            .setToolBarTitleColor(resources.getColor(R.color.white))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        initClickListener()
        // Only the layout manager is set here; the adapter is attached later, when setCouponList
        // first receives data.
        findViewById<RecyclerView>(R.id.discountContentRecyclerView).layoutManager =
            LinearLayoutManager(this)
    }

    /**
     * Supplies the dialog stored in the inherited mLoadingDialog field.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Every list request in this screen passes the same arguments, 1 and 2.
        mViewModel.getCouponList(1, 2)
        // Only SUCCESS is handled, so other statuses leave the current list and timer untouched.
        mViewModel.mCouponList.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    setCouponList(it.data)
                }
            }
        })

        mViewModel.mUserInfoEvent.observe(this, Observer {
            it as Event<UserInfo>?
            val userInfo = it?.contentIfNotHandled
            if (userInfo != null) {
                // Posted as sticky for every non-null user info, before any dialog decides the
                // next step.
                EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                // The order decides which branch applies: ischeckidcard 0 wins first, then
                // violatenum is tested from the highest threshold down. For example, violatenum 7
                // shows the permanent dialog, 4 shows the temporary one, and 2 shows the count
                // dialog. Only values below 1 reach the grab-state request directly.
                if (userInfo.ischeckidcard == 0) {
                    showVerifiedDialog()
                } else if (userInfo.violatenum >= 6) {
                    showViolatePermanentDialog(userInfo)
                } else if (userInfo.violatenum >= 3) {
                    showViolateTemporaryDialog(userInfo)
                } else if (userInfo.violatenum >= 1) {
                    showViolateNumDialog(userInfo)
                }else{
                    mViewModel.getUserGrabTicketsState()
                }

            }
        })
        mViewModel.mUserGrabTicketsState.observe(this){
            when(it.status){
                Status.SUCCESS->{
                    // cItem is set by the item click; if it is null, a successful state does
                    // nothing.
                    cItem?.let {
                        mViewModel.getCoupon(it)
                    }
                }
                Status.FAIL->{
                    it.message?.let {
                        ToastUtils.showToast(this,it)
                    }
                }
            }

        }
        // Reloading the list after a successful grab also restarts the countdown, through
        // setCouponList and then setTimer.
        mViewModel.mGetCouponEvent.observe(this, Observer {
            it.contentIfNotHandled?.let { ticketsId ->
                showGrabSuccessDialog(ticketsId.toString())
                mViewModel.getCouponList(1, 2)
            }
        })
        initTabAndRecyclerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that ticks no longer touch the adapter after the screen is gone.
        subscribe?.dispose()
    }

    fun setCouponList(list: List<Coupon>?) {
        findViewById<RecyclerView>(R.id.discountContentRecyclerView).visibility  = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.noData).visibility  = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The header link opens CouponGuideActivity with "history" when there is nothing to show
        // and "notice" otherwise; the click listener is replaced on each call.
        if (list.isNullOrEmpty()) {
            findViewById<TextView>(R.id.moreText).text = "抢券历史"
            findViewById<RelativeLayout>(R.id.mMoreDisDiscount).click {
                startActivity(
                    Intent(this, CouponGuideActivity::class.java)
                        .putExtra(
                            "type",
                            "history"
                        )
                )
            }
        } else {
            findViewById<TextView>(R.id.moreText).text = "更多抢劵预告"
            findViewById<RelativeLayout>(R.id.mMoreDisDiscount).click {
                startActivity(
                    Intent(this, CouponGuideActivity::class.java)
                        .putExtra(
                            "type",
                            "notice"
                        )
                )
            }
        }

        // For a null or empty list the adapter keeps its old data and the timer is not restarted
        // here.
        if (!list.isNullOrEmpty()) {
            if (couponAdapter == null) {
                couponAdapter = CouponAdapter(this, list.toMutableList())
                findViewById<RecyclerView>(R.id.discountContentRecyclerView).adapter =
                    couponAdapter
                // The callback receives an adapter position, and the coupon at that position is
                // remembered. Fetching user info then starts the check chain handled in
                // initViewObserver.
                couponAdapter!!.onItemClick = {
                    cItem = couponAdapter!!.mData[it]
                    mViewModel.getUserInfo()
                }
            } else {
                couponAdapter?.run {
                    list?.let {
                        setNewData(it.toMutableList())
                    }
                }
            }
            setTimer()
        }
    }

    // Counts every coupon down once a second and reloads the list when one reaches zero
    private fun setTimer() {
        // The handle is kept so that the zero-reached tick, a later call and onDestroy can dispose it.
        subscribe?.dispose()
        // Ticks are observed on the main thread, so adapter data and notifyDataSetChanged are
        // touched only from the UI thread.
        subscribe = Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe { }
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(Long.MAX_VALUE).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Every coupon is decremented, but only coupons whose runstatus is not 303 can
                // trigger a reload. Example: a countdown of 2 becomes 1, then 0 on the next tick,
                // which reloads, disposes and returns. That return skips the remaining coupons and
                // the notify call. A countdown already at 0 or below becomes negative and never
                // equals 0.
                couponAdapter!!.mData.forEach {
                    it.countdown = it.countdown - 1
                    if (it.runstatus != 303) {
                        if (it.countdown == 0L) {
                            mViewModel.getCouponList(1, 2)
                            subscribe?.dispose()
                            subscribe = null
                            return@subscribe
                        }
                    }
                }
                couponAdapter!!.notifyDataSetChanged()
            }, {
                // On error, just as on completion below, the list is reloaded and the handle is
                // cleared, so the next setCouponList starts a fresh timer.
                mViewModel.getCouponList(1, 2)
                subscribe?.dispose()
                subscribe = null
            }, {
                mViewModel.getCouponList(1, 2)
                subscribe?.dispose()
                subscribe = null
            })
    }

    /**
     * The coupon last tapped; it is read when the grab-tickets state comes back successful.
     */
    var cItem: Coupon? = null
    /**
     * One VerifiedDialog instance is created lazily and shown again on later checks.
     */
    private fun showVerifiedDialog() {
        if (mVerifiedDialog == null) {
            mVerifiedDialog = VerifiedDialog(this)
        }
        mVerifiedDialog?.show()
    }

    private var mViolatePermanentDialog: ViolatePermanentDialog? = null

    /**
     * The dialog is built once, but its content is refreshed from the latest user info on every
     * show.
     */
    private fun showViolatePermanentDialog(userInfo: UserInfo) {
        if (mViolatePermanentDialog == null) {
            mViolatePermanentDialog = ViolatePermanentDialog(this)
        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }

    private var mViolateTemporaryDialog: ViolateTemporaryDialog? = null

    private fun showViolateTemporaryDialog(userInfo: UserInfo) {
        if (mViolateTemporaryDialog == null) {
            mViolateTemporaryDialog = ViolateTemporaryDialog(this)
        }
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    private var mViolateNumDialog: ViolateCouponNumDialog? = null

    private fun showViolateNumDialog(userInfo: UserInfo) {
        // The stored string acts as a dismissal key built as mobile + "violatenum=" + count, for
        // example "mviolatenum=2". A match skips the dialog and continues straight to the
        // grab-tickets state. A new count produces a different key, so the dialog shows again.
        if (SPUtils.getViolateNum() != null && SPUtils.getViolateNum() == userInfo.mobile + "violatenum=" + userInfo.violatenum) {
            mViewModel.getUserGrabTicketsState()//不再提示
            return
        }
        if (mViolateNumDialog == null) {
            mViolateNumDialog = ViolateCouponNumDialog(this)
            // The confirm callback is attached only when the dialog is first created; confirming
            // continues to the grab-tickets state.
            mViolateNumDialog?.onConfirmClick = {
                mViewModel.getUserGrabTicketsState()
            }
        }
        mViolateNumDialog?.setNum(userInfo.violatenum)
        mViolateNumDialog?.show()
    }
    private var grabSuccessDialog: GrabSuccessDialog? = null

    fun showGrabSuccessDialog(ticketsId: String) {
        if (grabSuccessDialog == null) {
            grabSuccessDialog = GrabSuccessDialog()
        }
        // The single dialog instance receives the newest ticket id each time. Its update button
        // opens the UserCoupon content for that id.
        grabSuccessDialog?.id = ticketsId
        grabSuccessDialog?.isCanCancel = true
        grabSuccessDialog?.onUpdateClick = { id ->
            HandlerContentType.startActivity(this, UserCoupon(id))
        }
        grabSuccessDialog?.show(supportFragmentManager, grabSuccessDialog!!.javaClass.simpleName)
    }

    private fun initTabAndRecyclerView() {
        // A single page is created, with the argument "0".
        fragmentList.add(CouponCenterFragment(0.toString()))
        val adapter = IndicatorViewAdapter(
            supportFragmentManager,
            fragmentList
        )
        adapter.notifyDataSetChanged()
        findViewById<SViewPager>(R.id.contentViewPager).run {
            this.adapter = adapter
            setCanScroll(true)
        }
        // All three callbacks are empty, so page changes have no effect in this screen.
        findViewById<SViewPager>(R.id.contentViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }
            }
        )
    }

    private fun initClickListener() {

    }

    var currentIndex: Int = 0

    /**
     * Created on the first call to showVerifiedDialog.
     */
    private var mVerifiedDialog: VerifiedDialog? = null


}
