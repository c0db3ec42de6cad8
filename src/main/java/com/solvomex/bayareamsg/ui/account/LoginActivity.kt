/*
 * Runs a phone-number login screen. The user types a mobile number, requests an SMS code, types
 * the code and must tick the agreement checkbox before the view model's phoneLogin is called.
 * Input is checked here first: a bad number shows a toast, turns the number field and its
 * underline red and shakes the field. The view model reports back through Event-wrapped live data
 * watched in initViewObserver. A sent code starts a countdown on the send button, and a successful
 * login stores the user, posts a refresh event and closes the screen.
 */
package com.solvomex.bayareamsg.ui.account

import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.model.event.WebRefreshUserInfoEvent
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.SPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity<LoginViewModel, ViewDataBinding>() {

    override val mViewModel: LoginViewModel by viewModels()

    /**
     * Used twice: as the number of ticks the countdown takes and as the first value shown on the
     * button, so it sets both the length and the starting number.
     */
    private val mTimeCount = 60L
    /**
     * Holds the current countdown subscription so onDestroy can dispose it.
     */
    private var mDisposable: Disposable? = null

    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        SPUtils.exit()
        initClickListener()
        initFocusListener()
    }

    private fun initFocusListener() {
        mEtPhone.setOnFocusChangeListener { v, hasFocus ->
            Tracker.onFocusChange(v, hasFocus)
            // Any focus change puts the default colours back, which clears the red error state
            // left by a failed check. The delete icon shows only while the field has focus.
            iCDelete.visibility = if (hasFocus) View.VISIBLE else View.GONE
            mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
            mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        }
    }

    private fun initClickListener() {
        icBack.click {
            finish()
        }
        iCDelete.click {
            // Clearing the number also resets the error colours, so the field does not stay red
            // with no text in it.
            mEtPhone.setText(null)
            mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
            mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        }
        mBtnSendCode.click {
            //发送验证码
            getCode()
        }
        mTvConfirm.click {
            //登录
            val mobile = mEtPhone.text.toString()
            val code = mEtCode.text.toString()

            // The checks run in order (empty number, number pattern, empty code, unticked
            // checkbox), and each one returns early, so only the first failure shows a toast.
            if (mobile.isEmpty()) {
                ToastUtils.showToast(this@LoginActivity, "请输入您的手机号")
                //手机号变色,震动
                mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
                mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtPhone.startAnimation(shake)
                return@click
            }

            if (!RegexConstants.match(RegexConstants.REGEX_MOBILE_SIMPLE, mobile)) {
                ToastUtils.showToast(this@LoginActivity, "手机号错误，请重新输入")
                //手机号变色,震动
                mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
                mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtPhone.startAnimation(shake)
                return@click
            }
            // A missing code only shakes the code field. It does not recolour anything, because
            // the red colours belong to the number field.
            if (code.isEmpty()) {
                ToastUtils.showToast(this@LoginActivity, "请输入短信验证码")
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtCode.startAnimation(shake)
                return@click
            }

            if (!mCheckBox.isChecked) {
                ToastUtils.showToast(
                    this@LoginActivity,
                    "请先勾选阅读同意《用户协议》与《隐私条款》"
                )
                return@click
            }
            // Reached only after all four checks pass.
            mViewModel.phoneLogin(mobile, code)
        }
        //用户协议
        mTvUserAgreement.click {
            WebViewActivity.startWebActivity(
                H5Address.USER,
                this@LoginActivity,
                "用户协议"
            )
        }
        //隐私政策
        mTvTerms.click {
            WebViewActivity.startWebActivity(
                H5Address.PRIVACY,
                this@LoginActivity,
                "隐私政策"
            )
        }
    }

    private fun getCode() {
        val mobile = mEtPhone.text.toString()
        // An empty number only shakes the field here. Unlike the login button's path, it does not
        // turn the field red.
        if (mobile.isEmpty()) {
            ToastUtils.showToast(this, "请输入您的手机号")
            //手机号抖动
            val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
            mEtPhone.startAnimation(shake)
            return
        }

        if (!RegexConstants.match(RegexConstants.REGEX_MOBILE_SIMPLE, mobile)) {
            ToastUtils.showToast(this, "手机号错误，请重新输入")
            //手机号变色，震动
            mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
            mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
            val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
            mEtPhone.startAnimation(shake)
            return
        }
        // Puts the default colours back before the request, so an earlier error state does not
        // stay on screen.
        mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
        mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        mViewModel.sendLoginCode(mobile)
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this, 300)
    }

    override fun initViewObserver() {
        // The countdown starts whenever getContentIfNotHandled returns non-null content. The
        // Boolean inside is not inspected.
        mViewModel.mSendCodeResult.observe(this, Observer<Event<Boolean>> { event ->
            event.getContentIfNotHandled()?.let {
                startCountDown()
            }
        })

        mViewModel.mLoginResult.observe(this, Observer<Event<UserInfo>> { event ->
            event.getContentIfNotHandled()?.let { userInfo ->
                SPUtils.saveUserInfo(userInfo)
                // The "eventid" extra picks the event. When it is missing or empty,
                // RefreshUserInfoEvent is posted. Otherwise WebRefreshUserInfoEvent is posted with
                // that id. The screen finishes in both cases.
                val eventId = intent.getStringExtra("eventid")

                if (eventId.isNullOrEmpty()) {
                    EventBus.getDefault().post(RefreshUserInfoEvent())
                } else {
                    EventBus.getDefault().post(WebRefreshUserInfoEvent(intent.getStringExtra("eventid")))
                }
                finish()
            }
        })
    }

    private fun startCountDown() {
        // With mTimeCount at 60: doOnSubscribe shows 60 and makes the button unclickable. interval
        // then emits 0, 1, 2 and so on, once per second, and each tick shows 60 - n - 1, so 59, 58
        // and down to 0. take stops after 60 ticks, and the completion block makes the button
        // clickable again and shows the "get code again" text.
        mDisposable = Observable
            .interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
                mBtnSendCode.text = getString(R.string.reget_code, mTimeCount)
                mBtnSendCode.isClickable = false
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(mTimeCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aLong: Long ->
                mBtnSendCode.text = getString(R.string.reget_code, mTimeCount - aLong - 1)
                // Each tick also sets the grey text colour, which the error and completion blocks
                // later switch to blue.
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_666666))
            }, { throwable: Throwable ->
                mBtnSendCode.isClickable = true
                mBtnSendCode.text = getString(R.string.get_code_again)
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_3196F9))
            }) {
                mBtnSendCode.text = getString(R.string.get_code_again)
                mBtnSendCode.isClickable = true
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_3196F9))
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any remaining ticks, so the callbacks no longer update the button once
        // the activity is destroyed.
        mDisposable?.dispose()
    }

    override fun getMViewModelVariableId(): Int = -1

    override fun getLayoutId(): Int = R.layout.activity_login
}
