/*
 * Shows the detail page of one coupon, loaded by the "id" intent extra through CouponViewModel,
 * and lets the user grab it. Each content result goes through setDetailsInfo, which fills the
 * header, sets the confirm button from runstatus and, for a coupon not yet open, starts a
 * one-second countdown that asks for the coupon again when it runs out. Tapping the button chains
 * view-model calls: user info, then an ID-check and violation-count gate, then grab state, then
 * getCoupon and a success dialog. The rule sections appear as tabs kept in step with a
 * RecyclerView through the shared isTabClick flag.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.CouponType
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.show.ViolatePermanentDialog
import com.solvomex.bayareamsg.ui.find.show.ViolateTemporaryDialog
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_coupon_details.*
import org.greenrobot.eventbus.EventBus

class CouponDetailActivity : BaseActivity<CouponViewModel, ViewDataBinding>() {

    override val mViewModel: CouponViewModel by viewModels()

    /**
     * Each dialog below is created on first use and then reused, so later calls only refresh its
     * content before showing it.
     */
    private var grabSuccessDialog: GrabSuccessDialog? = null
    private var lastPos = 0
    private var mAdapter: RichTextAdapter? = null
    private var mVerifiedDialog: VerifiedDialog? = null
    private var mViolateNumDialog: ViolateCouponNumDialog? = null
    private var mViolatePermanentDialog: ViolatePermanentDialog? = null
    private var mViolateTemporaryDialog: ViolateTemporaryDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_details
    }

    /**
     * The base class receives -1 here instead of a binding variable id.
     */
    override fun getMViewModelVariableId(): Int {
        return -1
    }

    /**
     * Fills the base class's mLoadingDialog with a LoadingDialog bound to this activity.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        // Builds the toolbar with a visible back icon that calls onBackPressed and a fixed title.
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener { onBackPressed() }.setBackIconIsShow(true)
            .setToolBarTitle("详情")

        setBar()
    }

    override fun initViewObserver() {
        super.initViewObserver()
        with(mViewModel) {
            // The first content request is sent here, so every later step depends on this extra; a
            // missing id is passed to getContent unchanged.
            val id = intent.getStringExtra("id")
            mViewModel.getContent(id)
            // Each successful result, including the refetch sent when a countdown ends, redraws
            // the page through setDetailsInfo; other statuses are ignored.
            mContent.observe(this@CouponDetailActivity, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let { data ->
                            setDetailsInfo(data)
                        }

                    }
                    else -> {

                    }
                }
            })
        }
    }


    /**
     * Holds the running countdown; it is disposed when a new coupon is shown, when the countdown
     * ends and in onDestroy, so at most one ticks at a time.
     */
    var subscribe: Disposable? = null
    @SuppressLint("SetTextI18n")
    private fun setDetailsInfo(data: Coupon) {
        // Stops the previous countdown before the new data decides whether to start another.
        subscribe?.dispose()
        // A coupon whose couponname equals the SITE type name gets the site background; every
        // other name gets the solo one.
        if (data.couponname == CouponType.SITE.typeName()) BG.setImageResource(R.mipmap.bg_details_site)
        else BG.setImageResource(R.mipmap.bg_details_solo)
        mTitle.text = data.name ?: ""

        mDesc.text = data.usedesc ?: ""

        mValid.text = "领取后有效期${data.validday}天"

        mSTitle.text = data.couponname
        mNum.text = data.stockdesc


        GlideUtils.loadImage(
            this,
            data.couponbackpic ?: "",
            R.mipmap.bg_coupon_gray,
            R.mipmap.bg_coupon_gray,
            mIcon
        )

        // parseColor throws for a string it cannot parse, so couponcolor must hold a color such as
        // #RRGGBB.
        mTvConfirm.setBackgroundColor(Color.parseColor(data.couponcolor))
        mTime.visibility = View.GONE
        // 301 is not yet open, 302 is open and 303 has ended; any other value leaves the button
        // text unchanged and the time label hidden.
        when (data.runstatus) {
            301 -> {
                mTvConfirm.text = "即将开抢"
                mTvConfirm.alpha = 0.7f
                // countdown is in seconds; it is multiplied by 1000 because covertToStartTime
                // takes milliseconds and divides by 1000 again.
                mTime.text = covertToStartTime(data.countdown * 1000, data.starttime)
                mTime.visibility = View.VISIBLE
                // Only the not-yet-open state starts the ticking countdown.
                setTimer(data)
            }
            302 -> {
                // An open coupon with a stock of 0 is shown as sold out at reduced alpha instead
                // of grabbable.
                if (data.stocknum == 0) {
                    mTime.visibility = View.GONE
                    mTvConfirm.text = "已抢光"
                    mTvConfirm.alpha = 0.7f
                } else {
                    mTvConfirm.text = "立即抢劵"
                    mTvConfirm.alpha = 1f
                }
            }
            303 -> {
                mTvConfirm.text = "已结束"
                mTvConfirm.alpha = 1f
                // Replaces the coupon color set above with a fixed gray for the ended state.
                mTvConfirm.setBackgroundColor(resources.getColor(R.color.color_D8D8D8))
            }
            else -> {
            }
        }
        // Both calls run on every load; each keeps its one-time setup behind a guard and only
        // renews the data on later loads.
        initClickListener(data)
        initTabAndRecyclerView(data)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribe?.dispose()
    }

    private fun setTimer(data: Coupon) {
        // Emits once a second on the main thread; each tick mutates data.countdown in place, so
        // the value shown and the refetch test read the same counter.
        subscribe = Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe {
        }.
        subscribeOn(AndroidSchedulers.mainThread()).take(Long.MAX_VALUE).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                data.countdown = data.countdown - 1L
                // The refetch fires once the countdown reaches 0 or below, and an ended coupon
                // (303) never refetches.
                if (data.runstatus != 303 && data.countdown <= 0L) {
                    // Asking for the coupon again makes the observer call setDetailsInfo with
                    // fresh data and status, which may start a new countdown.
                    mViewModel.getContent(data.xid)
                    subscribe?.dispose()
                    subscribe = null
                    return@subscribe
                }
                // The label is rebuilt from the decremented counter on every tick, e.g. 61 seconds
                // left shows 00:01:01.
                when (data.runstatus) {
                    301 -> {
                        mTime.text = covertToStartTime(data.countdown * 1000, data.starttime)
                    }
                    302 -> {
                        mTime.text = covertToEndTime(data.countdown * 1000, data.endtime)
                    }
                }
            }, {
                // The error and completion callbacks also refetch and drop the subscription, so
                // the page always ends up reloaded.
                mViewModel.getContent(data.xid)
                subscribe?.dispose()
                subscribe = null
            }, {
                mViewModel.getContent(data.xid)
                subscribe?.dispose()
                subscribe = null
            })
    }

    /**
     * Formats a remaining time. For 3725000 ms: 3725 s is at least 3600, hours 1 becomes 01,
     * minutes (3725 % 3600) / 60 = 2 becomes 02, seconds 5 becomes 05, giving the start prefix
     * with 01:02:05.
     */
    fun covertToStartTime(millisTime: Long, time: String): String {
        val seconds = millisTime / 1000
        if (seconds >= 60 * 60) {
            val hours = seconds / (60 * 60)
            var hourStr = hours.toString()
            if (hourStr.length == 1) hourStr = "0$hourStr"
            else if (hourStr.toInt() > 23) {
                var day = hours / 24
                var dayStr = day.toString()
                if (dayStr.length == 1) dayStr = "0$dayStr"
                var mHour = hours % 24
                var mHourStr = mHour.toString()
                if (mHourStr.length == 1) mHourStr = "0$mHourStr"
                // Takes characters 5 to 15 of time and turns dashes into dots, so time must have
                // at least 16 characters or substring throws.
                var timeStr = time.substring(5, 16)
                return timeStr.replace("-", ".") + " 开抢"
            }
            var minutes = seconds % (60 * 60) / 60
            var minutesStr = minutes.toString()
            if (minutesStr.length == 1) minutesStr = "0" + minutesStr

            var second = seconds % 60
            var secondStr = second.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距开抢 $hourStr:$minutesStr:$secondStr"
        } else if (seconds >= 60) {
            val minutes = seconds / 60

            var minuteStr = minutes.toString()
            if (minuteStr.length == 1) minuteStr = "0$minuteStr"
            var second = seconds % 60
            var secondStr = second.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距开抢 00:$minuteStr:$secondStr"
        } else {
            var secondStr = seconds.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距开抢 00:00:$secondStr"
        }
    }

    /**
     * Same arithmetic and branches as covertToStartTime, with the end prefix and end label; e.g.
     * 59 s gives 00:00:59 after the end prefix.
     */
    fun covertToEndTime(millisTime: Long, time: String): String {
        val seconds = millisTime / 1000
        if (seconds >= 60 * 60) {
            val hours = seconds / (60 * 60)
            var hourStr = hours.toString()
            if (hourStr.length == 1) hourStr = "0$hourStr"
            else if (hourStr.toInt() > 23) {
                var day = hours / 24
                var dayStr = day.toString()
                if (dayStr.length == 1) dayStr = "0$dayStr"
                var mHour = hours % 24
                var mHourStr = mHour.toString()
                if (mHourStr.length == 1) mHourStr = "0$mHourStr"
                var timeStr = time.substring(5, 16)
                return timeStr.replace("-", ".") + " 结束"
            }
            var minutes = seconds % (60 * 60) / 60
            var minutesStr = minutes.toString()
            if (minutesStr.length == 1) minutesStr = "0" + minutesStr

            var second = seconds % 60
            var secondStr = second.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距结束 $hourStr:$minutesStr:$secondStr"
        } else if (seconds >= 60) {
            val minutes = seconds / 60

            var minuteStr = minutes.toString()
            if (minuteStr.length == 1) minuteStr = "0$minuteStr"
            var second = seconds % 60
            var secondStr = second.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距结束 00:$minuteStr:$secondStr"
        } else {
            var secondStr = seconds.toString()
            if (secondStr.length == 1) secondStr = "0$secondStr"
            return "距结束 00:00:$secondStr"
        }
    }

    private fun setBar() {
        resources.getDimension(R.dimen.dp_136)
    }

    /**
     * Set on every load; the grab-state observer reads it so a grab uses the coupon most recently
     * loaded, not the one captured at registration.
     */
    private var mClickCoupon: Coupon? = null

    private fun initClickListener(data: Coupon) {
        mTvConfirm.click {
            // Every tap starts the chain by asking for fresh user info; the observers below
            // continue it.
            mViewModel.getUserInfo()
        }
        // The observers are registered by the first load only; later loads renew the coupon.
        val registered = mClickCoupon != null
        mClickCoupon = data
        if (registered) return
        with(mViewModel) {
            // Checks run in order: an unverified ID wins over any violation count. violatenum 6 or
            // more shows the permanent dialog, 3 to 5 the temporary one, 1 or 2 the count dialog,
            // and 0 goes straight to the grab-state request.
            mUserInfoEvent.observe(this@CouponDetailActivity, Observer { event ->
                event.contentIfNotHandled?.let { info ->
                    //更新userinfo
                    EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                    when {
                        info.ischeckidcard == 0 -> {
                            showVerifiedDialog()
                        }

                        info.violatenum >= 6 -> {
                            showViolatePermanentDialog(info)
                        }
                        info.violatenum >= 3 -> {
                            showViolateTemporaryDialog(info)
                        }
                        info.violatenum >= 1 -> {
                            showViolateNumDialog(info)
                        }
                        else -> {
                            //成功
                            mViewModel.getUserGrabTicketsState()
                        }
                    }

                }
            })

            mUserGrabTicketsState.observe(this@CouponDetailActivity, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Only a successful grab state reaches getCoupon; a failure shows its
                        // message as a toast and stops the chain.
                        mViewModel.getCoupon(mClickCoupon ?: data)
                    }
                    Status.FAIL -> {
                        it.message?.apply {
                            ToastUtils.showToast(this@CouponDetailActivity, this)
                        }
                    }
                    else -> {
                    }
                }
            })
            mViewModel.mGetCouponEvent.observe(this@CouponDetailActivity, object : Observer<Event<String>> {
                override fun onChanged(event: Event<String>) {
                    event.contentIfNotHandled?.apply {
                        // The event content is the id that the success dialog later passes to
                        // UserCoupon.
                        showGrabSuccessDialog(this)
                        // Refreshes the list after the grab.
                        mViewModel.getCouponList(1, 2)
                    }
                }
            })

        }

    }

    private fun showVerifiedDialog() {

        if (mVerifiedDialog == null) {
            mVerifiedDialog = VerifiedDialog(this)
        }
        mVerifiedDialog?.show()
    }

    private fun showViolatePermanentDialog(userInfo: UserInfo) {
        if (mViolatePermanentDialog == null) {
            mViolatePermanentDialog = ViolatePermanentDialog(this)

        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }

    private fun showViolateTemporaryDialog(userInfo: UserInfo) {
        if (mViolateTemporaryDialog == null) {
            mViolateTemporaryDialog = ViolateTemporaryDialog(this)

        }
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    private fun showViolateNumDialog(userInfo: UserInfo) {
        // The key joins mobile and count, e.g. the mobile then violatenum=2; a stored value equal
        // to it means this count was already seen, so the dialog is skipped and the chain
        // continues.
        val mKey = (userInfo.mobile + "violatenum=" + userInfo.violatenum)
        if (SPUtils.getViolateNum() != null && SPUtils.getViolateNum() == mKey) {
            mViewModel.getUserGrabTicketsState()
            return
        }
        if (mViolateNumDialog == null) {
            mViolateNumDialog = ViolateCouponNumDialog(this)
            // The confirm callback is attached once at creation and continues the chain with the
            // grab-state request.
            mViolateNumDialog!!.onConfirmClick = {
                mViewModel.getUserGrabTicketsState()
            }
        }
        mViolateNumDialog?.setNum(userInfo.violatenum)
        mViolateNumDialog?.show()
    }

    internal fun showGrabSuccessDialog(s: String) {
        if (grabSuccessDialog == null) {
            grabSuccessDialog = GrabSuccessDialog()
        }
        // The dialog fragment is reused, so the id and listener are replaced before each show.
        grabSuccessDialog!!.id = s
        grabSuccessDialog!!.isCanCancel = true
        grabSuccessDialog!!.onUpdateClick = { id ->

            HandlerContentType.startActivity(this, UserCoupon(id))
        }
        grabSuccessDialog!!.show(supportFragmentManager, grabSuccessDialog!!.javaClass.simpleName)

    }


    /**
     * Sections are added in fixed order and only when their text is non-empty, so tab i and list
     * position i always name the same section; e.g. with no attention text, tab 0 is the use
     * rules.
     */
    private fun initTabAndRecyclerView(data: Coupon) {
        var list: MutableList<Rich> = mutableListOf()
        data.attention?.also {
            if (!it.isNullOrEmpty()) list.add(Rich("抢券须知", data.attention))
        }
        data.usememo?.also {
            if (!it.isNullOrEmpty()) list.add(Rich("用券规则", data.usememo))
        }
        data.violatememo?.also {
            if (!it.isNullOrEmpty()) list.add(Rich("失约说明", data.violatememo))
        }
        // The tabs and the listeners are built by the load that first shows sections; a later load
        // (the countdown's end asks for the coupon again) only renews the sections.
        mAdapter?.let {
            // Only non-empty section lists replace the adapter data; an empty one leaves the old
            // sections shown.
            if (list.isNotEmpty()) it.setNewData(list.toMutableList())
            return
        }
        for (i in 0 until list.size) {
            val tab = titleIndicator.newTab()
            tab.text = list[i].title
            titleIndicator.addTab(tab)
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: XTabLayout.Tab) {
            }

            override fun onTabUnselected(p0: XTabLayout.Tab) {
            }

            override fun onTabSelected(p0: XTabLayout.Tab) {
                // A tab picked by the user collapses the app bar and jumps the list to that
                // section; a tab selected by the scroll listener arrives with the flag false, so
                // it does not scroll back.
                if (isTabClick) {
                    appBarLayout.setExpanded(false)
                    mRecyclerView.scrollToPosition(p0.position)
                }
                isTabClick = true
            }

        })
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val linearLayoutManager = LinearLayoutManager(this)
        // The linear manager is both installed and read below, so the first visible position
        // matches the tab index.
        mRecyclerView.layoutManager = linearLayoutManager

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When a scroll the user made comes to rest, the tab for the first visible section
                // is selected and remembered in lastPos.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTabClick) {
                    val position = linearLayoutManager.findFirstVisibleItemPosition()
                    titleIndicator.getTabAt(position)?.select()
                    lastPos = position
                }
                // The flag stays false while the list moves and turns true once it settles,
                // re-enabling tab-driven scrolling.
                isTabClick = newState == RecyclerView.SCROLL_STATE_IDLE

            }
        })

        if (list.isNotEmpty()) {

            if (mAdapter == null) {
                // The adapter receives a copy of list, so later changes to list do not reach it.
                mAdapter = RichTextAdapter(this, list.toMutableList())
                mRecyclerView.adapter = mAdapter
            } else mAdapter!!.setNewData(list.toMutableList())
        }
    }


    /**
     * Starts true; cleared while the list scrolls, set again when it stops and after each tab selection.
     */
    private var isTabClick = true
}
