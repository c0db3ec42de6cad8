/*
 * Runs phone login in two steps: sendLoginCode asks for a code for a phone number, then phoneLogin
 * sends the phone number with that code. Both calls show the loading dialog on start and hide it
 * on success, failure and error. Results reach the UI wrapped in Event through mSendCodeResult and
 * mLoginResult. Failure messages go to mDefUIEvent.mToastEvent.
 */
package com.solvomex.bayareamsg.ui.account

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.bean.LoginRequest
import com.solvomex.bayareamsg.model.FristLoginEvent
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.ui.UserActionViewModel
import org.greenrobot.eventbus.EventBus

open class LoginViewModel(application: Application) : UserActionViewModel(application) {

    /**
     * This is only ever set to Event(true), on success; a failure posts a toast instead of false.
     */
    val mSendCodeResult = MutableLiveData<Event<Boolean>>()
    fun sendLoginCode(phone: String) {
        request(
            apiService.sendCode(LoginRequest(phone)),
            object : RequestCallBack<Entity<String>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mSendCodeResult.value = Event(true)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    // If the throwable has no message, its simple class name is shown, for example
                    // "SocketTimeoutException".
                    mDefUIEvent.mToastEvent.value = Event(throwable.message ?: throwable.javaClass.simpleName)
                }

            }
        )
    }

    /**
     * Holds the UserInfo returned by login; this class does not save it.
     */
    val mLoginResult = MutableLiveData<Event<UserInfo>>()
    fun phoneLogin(phone: String, code: String) {
        request(
            apiService.phoneLogin(
                LoginRequest(phone, code)
            ),
            object : RequestCallBack<Entity<UserInfo>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<UserInfo>) {
                    isShowLoadingDialog(false)
                    mLoginResult.value = Event(t.data)
                    // After mLoginResult is set, a sticky FristLoginEvent is posted on each
                    // successful login.
                    EventBus.getDefault().postSticky(FristLoginEvent())
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(throwable.message ?: throwable.javaClass.simpleName)
                }

            }
        )
    }
}
