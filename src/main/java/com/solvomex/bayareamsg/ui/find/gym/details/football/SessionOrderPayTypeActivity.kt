/*
 * Shows a payment screen for a football session order. It reads the pay info, amount and name from
 * the launching intent, starts a WeChat payment from the submit button, and runs a 15-minute
 * countdown. Payment results arrive as WeChatPayEvent through EventBus. Success asks the view
 * model to confirm the order, and the mConfirmOrder observer then opens the success screen;
 * cancel, error or the countdown reaching zero open the order detail screen instead. Each exit
 * finishes this activity, and onDestroy unregisters from EventBus and disposes the timer.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.WXPayInfo
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.widget.RPToolbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Payment countdown length in seconds
private const val second: Long = 60 * 15

class SessionOrderPayTypeActivity :
    BaseActivity<FootBallSubmitViewModel, ViewDataBinding>() {
    /**
     * Order number from the pay info; it is passed to every next screen and used to confirm the
     * order after a successful payment.
     */
    private var orderno: String? = null

    /**
     * Kept so onDestroy can stop the countdown before its completion callback navigates away.
     */
    private var mDisposable: Disposable? = null

    override val mViewModel: FootBallSubmitViewModel by viewModels()

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        // Registered before anything else so weChatPay can receive results; it stays registered
        // until onDestroy.
        EventBus.getDefault().register(this)
        val mToolbar: Toolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("支付订单")
        // The "data" extra must be present, since a missing WXPayInfo throws here before any view
        // is set up.
        var info = intent.getParcelableExtra<WXPayInfo>("data")!!
        var sum = intent.getDoubleExtra("sum", 0.0)
        var name = intent.getStringExtra("name")
        orderno = info!!.orderno

        var mSubmit: TextView = findViewById(R.id.mSubmit)
        mSubmit.click {
            OnlinePayUtils.weChatPay(info, this@SessionOrderPayTypeActivity)
        }
        // Runs once the view model's confirm result is emitted, and carries the same order number
        // to the success screen.
        mViewModel.mConfirmOrder.observe(this, Observer {
            val intent = Intent(this, FootballPaySuccessActivity::class.java)
            intent.putExtra("orderno", orderno)
            startActivity(intent)
            finish()
        })
        var money: TextView = findViewById(R.id.money)
        money.text = "${sum}"
        var mName: TextView = findViewById(R.id.mName)
        mName.text = name
        startCountDown()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_session_order_paytype
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mDisposable?.dispose()
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    private fun startCountDown() {
        mDisposable =
            Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe {
                val timeCount = TimeCovertUtils.covertToHourAndMinAndS(
                    second * 1000
                )
                val countDown: TextView =
                    findViewById(R.id.countDown)
                countDown.text = "$timeCount"
            }.subscribeOn(AndroidSchedulers.mainThread())
                .take(second)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // interval counts from 0, so with second = 900 the first tick shows 899 s, and
                    // the 900th tick (it = 899) shows 0 before take completes.
                    val countTime = second - it - 1
                    val timeCount = TimeCovertUtils.covertToHourAndMinAndS(
                        countTime * 1000
                    )
                    val countDown: TextView =
                        findViewById(R.id.countDown)
                    countDown.text = "$timeCount"
                }, {}, {
                    // Completion means the countdown ran out, so the user is sent to the order
                    // detail.
                    var intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("orderno", orderno)

                    startActivity(intent)
                    finish()
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(weChatPayEvent: WeChatPayEvent) {
        LogUtils.d("weChatPay", "code:${weChatPayEvent.code}; msg:${weChatPayEvent.msg}")
        // Codes other than -2, -1 and 0 are only logged.
        when (weChatPayEvent.code) {
            // -2 支付取消
            // -1 支付异常
            // 0 支付成功
            -2 -> {
                ToastUtils.showToast(this, "支付取消")
                var intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("orderno", orderno)

                startActivity(intent)
                finish()
            }
            -1 -> {
                ToastUtils.showToast(this, "支付异常")
                var intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("orderno", orderno)

                startActivity(intent)
                finish()
            }
            // Only success confirms the order, and this screen stays open until mConfirmOrder
            // emits.
            0 -> {
                orderno?.let {
                    mViewModel.confirmOrder(it)
                }
            }
        }
    }
}
