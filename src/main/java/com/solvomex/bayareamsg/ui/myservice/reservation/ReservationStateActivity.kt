/*
 * Shows one exhibition reservation, looked up by the "orderno" intent extra, and lets the user
 * cancel it. Loads go through ReservationViewModel.getReservationInfo, started on open, on
 * pull-to-refresh, on the error view's retry, after a successful cancel and when the countdown
 * ends. Each result passes through mReservationInfoEvent to setInfo, which redraws every view for
 * the current scenestatus. For an unstarted reservation, setInfo also starts a one-second RxJava
 * countdown in mDesc. mDisposable holds that countdown and is disposed before each redraw and in
 * onDestroy.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.ReservationStatus
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.CancelSignUpDialog
import com.solvomex.bayareamsg.widget.RPToolbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ReservationStateActivity : BaseActivity<ReservationViewModel, ViewDataBinding>() {

    override val mViewModel by viewModels<ReservationViewModel>()
    /**
     * Seconds left in the countdown. It is overwritten by data.countdown before any timer starts,
     * so the 60 default is never shown.
     */
    private var mTimeCount = 60L;

    private var mCancelSignUpDialog: CancelSignUpDialog? = null;
    /**
     * Set only from the intent extra. When it is null, nothing is loaded and no refresh or retry
     * listener is set.
     */
    var orderno: String? = null;
    private var mDisposable: Disposable? = null;

    override fun getLayoutId(): Int = R.layout.activity_reservation_state

    override fun getMViewModelVariableId(): Int =
        -1


    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        orderno = intent.getStringExtra("orderno")
        val mToolbar:Toolbar = findViewById(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("未开始")
        // In the two listener lambdas below, it is still the order number from this let: the
        // refresh listener takes no parameter, and the error click names its parameter _. So every
        // reload uses the same order number.
        orderno?.let {
            mViewModel.getReservationInfo(it)
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
                mViewModel.getReservationInfo(it)
            }

            findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick{ _ ->
                mViewModel.getReservationInfo(it)
            }
        }
        mViewModel.mReservationInfoEvent.observe(this, Observer{
            // A null from getContentIfNotHandled skips the redraw. The refresh spinner is stopped
            // only here, on a delivered result.
            it.getContentIfNotHandled()?.let {data->
                findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                setInfo(data)
                // The click listener is set again on each load. The !! relies on orderno being
                // non-null, which holds when loads come only from the block above.
                findViewById<TextView>(R.id.mBtnCancelSignUp).click {
                    showCancelSignUpDialog(orderno!!)
                }
            }
        })

        mViewModel.mCancelReservationEvent.observe(this, Observer {
            it.getContentIfNotHandled()?.let {
                // Only a true result reloads, so the screen shows the new status. A false result
                // leaves the screen as it is.
                if (it) {
                    mViewModel.getReservationInfo(orderno!!)
                }
            }
        })
    }

    /**
     * Stops the refresh spinner and shows the StateLayout error view, whose click retries the load
     * through the listener set in initDataAndView.
     */
    private fun showLoadErrorView() {
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        findViewById<StateLayout>(R.id.mStateLayout).showErrorView()

    }

    /**
     * Disposing the old countdown first keeps reloads from running two timers that both write
     * mDesc. The visibility resets below set the default layout, so each branch of the when only
     * changes what differs for its status. Without them, a view hidden for an earlier status would
     * stay hidden after a reload.
     */
    fun setInfo(data:ExhitionReservation) {
        mDisposable?.dispose()
        // A null picture URL is passed on as an empty string.
        GlideUtils.loadImage(this, data.goodspic?:"", imageView = findViewById<ImageView>(R.id.mIcon))
        findViewById<TextView>(R.id.mTitle).text = data.goodsname
        findViewById<TextView>(R.id.mTime).text = data.goodsattr
        findViewById<TextView>(R.id.mAddress).text = data.sceneaddress
        findViewById<TextView>(R.id.type).text = data.tag?:""
        // The tag view is hidden when the tag is null or empty, and shown otherwise.
        findViewById<TextView>(R.id.type).visibility = if (data.tag?.isEmpty()?:true) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.inTicket).text = ReservationStatus.getDesc(data.scenestatus)
        findViewById<TextView>(R.id.mTvTitle).text = ReservationStatus.getDesc(data.scenestatus)
        findViewById<RelativeLayout>(R.id.CancelUI).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.AnthonyInfo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mBtnCancelSignUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.cancelTimeUI).visibility = View.GONE
        findViewById<LinearLayout>(R.id.cancelDescUI).visibility = View.GONE
        // scenestatus is matched against each ReservationStatus code. Any code not listed falls to
        // else, which uses the highlighted styling and hides the verification block.
        when(data.scenestatus) {
            ReservationStatus.UNSTARTED.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_FB633E))
                // The countdown writes mDesc itself. When countdown is zero or less, no timer
                // starts and this branch leaves mDesc with its earlier text.
                startCountDown(data)
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_FB633E))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                // Before the event starts, the verification block is hidden and the cancel area
                // stays visible.
                findViewById<RelativeLayout>(R.id.AnthonyInfo).visibility = View.GONE
            }
            ReservationStatus.WAIT.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_FB633E))
                findViewById<TextView>(R.id.mDesc).text = "即将开始"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_FB633E))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                findViewById<RelativeLayout>(R.id.AnthonyInfo).visibility = View.GONE
            }
            ReservationStatus.FINISH.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mDesc).text = "观展扫码认证成功"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                findViewById<TextView>(R.id.AnthonyStatus).text = "认证成功"
                findViewById<TextView>(R.id.AnthonyTime).text = data.scenetime
                // Only this branch keeps the verification block visible, filled with its status
                // text and scenetime. It hides the cancel button but keeps CancelUI.
                findViewById<TextView>(R.id.mBtnCancelSignUp).visibility = View.GONE
            }
            ReservationStatus.INVALID.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mDesc).text = "观展预约时间已过"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                // For an expired reservation, the whole cancel area is hidden and every text is
                // greyed.
                findViewById<RelativeLayout>(R.id.CancelUI).visibility = View.GONE
            }
            ReservationStatus.CANCEL.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mDesc).text = "您已取消预约"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                // For a cancelled reservation, the cancel time and memo rows are shown, overriding
                // the GONE reset above, and the cancel area is hidden.
                findViewById<LinearLayout>(R.id.cancelTimeUI).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.cancelDescUI).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cancelTime).text = data.canceltime
                findViewById<TextView>(R.id.cannelDesc).text = data.cancelmemo
                findViewById<RelativeLayout>(R.id.CancelUI).visibility = View.GONE
            }
            ReservationStatus.CANCEL_WAIT.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mDesc).text = "您已取消预约"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                findViewById<LinearLayout>(R.id.cancelTimeUI).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.cancelDescUI).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cancelTime).text = data.canceltime
                findViewById<TextView>(R.id.cannelDesc).text = data.cancelmemo
                findViewById<RelativeLayout>(R.id.CancelUI).visibility = View.GONE
            }
            // This greys every text like the expired case and also hides the cancel area.
            ReservationStatus.WAITING_FAILED.status() -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mDesc).text = "等待失败"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                findViewById<RelativeLayout>(R.id.CancelUI).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.inTicket).setTextColor(resources.getColor(R.color.color_4CFB633E))
                findViewById<TextView>(R.id.mDesc).text = "观展开始，请尽快入场"
                findViewById<TextView>(R.id.mDesc).setTextColor(resources.getColor(R.color.color_FB633E))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.infoName).text = data.truename
                findViewById<TextView>(R.id.infoPhone).text = data.mobile
                findViewById<RelativeLayout>(R.id.AnthonyInfo).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops the timer from writing to views, or calling the view model, after
        // the activity is gone.
        mDisposable?.dispose()
    }

    // Shows the remaining time in mDesc every second, then reloads the reservation when it ends.
    private fun startCountDown(data: ExhitionReservation) {
        // A countdown of zero or less starts no timer and leaves mDesc unchanged.
        if (data.countdown <= 0) {
            return
        }
        mTimeCount = data.countdown

        // The count is in seconds, because each value is multiplied by 1000 before formatting.
        // Example with countdown 3: on subscribe, mDesc shows 3000 ms; ticks 0, 1 and 2 show
        // (3-0-1), (3-1-1) and (3-2-1) seconds, which is 2, 1 and 0; then take(3) completes and
        // the reservation is reloaded. The subscribeOn(mainThread) nearest the source is the one
        // that runs the subscription, so doOnSubscribe touches mDesc on the main thread. observeOn
        // brings each interval tick to the main thread.
        mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .doOnSubscribe {
                    val timeInfo = TimeCovertUtils.covertToHourAndMinAndS(mTimeCount * 1000)
                    findViewById<TextView>(R.id.mDesc).text = "即将开始 " + timeInfo
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .take(mTimeCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val timeInfo = TimeCovertUtils.covertToHourAndMinAndS((mTimeCount - it - 1) * 1000)
                    findViewById<TextView>(R.id.mDesc).text = "即将开始 " + timeInfo
                }, {
                    orderno?.let {
                        mViewModel.getReservationInfo(it)
                    }

                }, {
                    orderno?.let {
                        mViewModel.getReservationInfo(it)
                    }
                })
    }

    fun showCancelSignUpDialog(orderno: String) {
        // The dialog is built once and reused. The confirm action keeps the orderno given on the
        // first call; later calls only show the same dialog.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(this)
            mCancelSignUpDialog?.setTip("取消预约")
            mCancelSignUpDialog?.setmConfirm("确认")
            mCancelSignUpDialog?.setContent("观展即将开始，确认取消预约吗？")
            mCancelSignUpDialog?.setmTvCancelColor(R.color.color_333333)
            // Confirming only asks the view model to cancel. The reload happens when
            // mCancelReservationEvent delivers true.
            mCancelSignUpDialog?.onConfirmClick = {
                mViewModel.cancelReservation(orderno)
            }
        }
        mCancelSignUpDialog?.show()
    }


}
