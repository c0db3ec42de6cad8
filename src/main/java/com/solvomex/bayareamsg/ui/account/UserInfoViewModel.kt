/*
 * Backs the account screen: it loads the profile, renames the user, uploads an avatar or either
 * side of an ID card through the OSS SDK, and submits real-name verification. Each action builds
 * an RxJava observable from apiService and hands it, with a RequestCallBack, to the base class's
 * request. The callbacks toggle the loading dialog and publish results to one of the LiveData
 * fields below, each wrapped in an Event, or as a toast through mDefUIEvent. The upload methods
 * chain getAliOSSSTS, then AliOSSService.uploadFile, and only the avatar path then notifies the
 * server. SPUtils holds the cached profile, which getUserInfo writes and the avatar upload
 * patches.
 */
package com.solvomex.bayareamsg.ui.account

import android.app.Application
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.alibaba.sdk.android.oss.ServiceException
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.FileUtils
import com.solvomex.bayareamsg.alioss.AliOSSService
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.NickName
import com.solvomex.bayareamsg.bean.UserIcon
import com.solvomex.bayareamsg.bean.VerfiedUserReq
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.VerfiedUserResponse
import com.solvomex.bayareamsg.model.event.ModifyUserIconSuccessEvent
import com.solvomex.bayareamsg.utils.SPUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * 个人信息设置界面 ViewModel
 */
class UserInfoViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Builds a new NoRepository on every call; the methods here call apiService directly rather
     * than going through a repository.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }
    /**
     * Created once for each view model instance and shared by every request below.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()
    val mModifyNickNameSuccess = MutableLiveData<Event<Boolean>>()
    /**
     * Gets true on success and false on both fail and error, so observers can always end a pending
     * avatar state.
     */
    val mUploadUserIcon = MutableLiveData<Event<Boolean>>()

    /**
     * The two ID card flags only ever receive true; failures reach the UI as toasts, or not at
     * all.
     */
    val mUploadFrontIDCard = MutableLiveData<Event<Boolean>>()
    val mUploadReverseSideIDCard = MutableLiveData<Event<Boolean>>()

    val mVerifiedUserSuccess = MutableLiveData<Event<VerfiedUserResponse>>()

    /**
     * Runs without a loading dialog, and failures and errors are dropped silently, so
     * mUserInfoEvent fires only on success.
     */
    fun getUserInfo() {
        request(
            apiService.getUserInfo(),
            object : RequestCallBack<Entity<UserInfo>> {
                override fun onStart() {
                }

                override fun onSuccess(t: Entity<UserInfo>) {
                    // Caches before posting, so an observer that reads SPUtils when the event
                    // arrives already sees the new profile.
                    SPUtils.saveUserInfo(t.data)
                    mUserInfoEvent.value = Event(t.data)
                }

                override fun onError(throwable: Throwable) {
                }

                override fun onFail(msg: String, code: Int) {
                }
            }
        )
    }

    /**
     * Success posts true but leaves the SPUtils cache unchanged. Errors only close the dialog, so
     * mModifyNickNameSuccess never receives false.
     */
    fun modifyNickName(nickName: String) {
        request(
            apiService.modifyNickName(NickName(nickName)),
            object : RequestCallBack<Entity<Any>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<Any>) {
                    isShowLoadingDialog(false)
                    mModifyNickNameSuccess.value = Event(true)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

    /**
     * The given outfile takes precedence; output is converted to a File only when outfile is null.
     * A null from uri2File makes the !! throw inside flatMap, so the chain ends in onError.
     */
    fun getAliOSSSTS(output: Uri, outfile: File? = null) {
        val observable = apiService.getAliOSSSTS()
            .flatMap {
                // The upload result's data must be a non-null String. It is cast and sent as the
                // UserIcon body, and the server's UserInfo reply flows on to the callback.
                AliOSSService.uploadFile(
                    getApplication<Application>(),
                    it,
                    (outfile ?: FileUtils.uri2File(
                        output,
                        getApplication<Application>()
                    ))!!.absolutePath
                )
            }.flatMap { apiService.notifyAvatarUpdate(UserIcon(it.data!! as String)) }

        // The callback is typed to the notifyAvatarUpdate reply, the last step of the chain, not
        // to the upload result.
        request(
            observable,
            object : RequestCallBack<Entity<UserInfo>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<UserInfo>) {
                    isShowLoadingDialog(false)
                    // Only headpic is replaced in the cached profile. If nothing is cached, the ?.
                    // skips the assignment and null is passed to saveUserInfo.
                    var userInfo = SPUtils.getUserInfo()
                    userInfo?.headpic = t.data.headpic
                    SPUtils.saveUserInfo(userInfo)
                    // Broadcasts the new headpic on the default EventBus to subscribers outside
                    // this view model.
                    EventBus.getDefault().post(ModifyUserIconSuccessEvent(t.data.headpic))
                    mUploadUserIcon.value = Event(true)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                    mUploadUserIcon.value = Event(false)
                }

                // Only ServiceException adds a toast of its own. Any error closes the loading
                // dialog and reports the failed upload.
                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mUploadUserIcon.value = Event(false)
                    if (throwable is ServiceException) {
                        throwable.message
                        mDefUIEvent.mToastEvent.value = Event("服务器异常")
                    }
                }
            }
        )
    }

    /**
     * Uses the same STS and upload steps as getAliOSSSTS, but tells the server nothing: the card
     * must not become the avatar. On success it only emits the flag.
     */
    fun uploadFrontIDCard(output: Uri, outfile: File? = null) {
        val observable = apiService.getAliOSSSTS()
            .flatMap {
                AliOSSService.uploadFile(
                    getApplication<Application>(),
                    it,
                    (outfile ?: FileUtils.uri2File(
                        output,
                        getApplication<Application>()
                    ))!!.absolutePath
                )
            }

        // The callback receives the upload step's Entity<String> directly, because no server
        // notification follows.
        request(
            observable,
            object : RequestCallBack<Entity<String>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mUploadFrontIDCard.value = Event(true)
                }

                // Unlike the avatar path, no false is emitted here; the server message is the only
                // feedback.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                // Errors other than ServiceException only close the dialog, with no toast or flag.
                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    if (throwable is ServiceException) {
                        throwable.message
                        mDefUIEvent.mToastEvent.value = Event("服务器异常")
                    }
                }
            }
        )
    }

    /**
     * Same pipeline and callbacks as uploadFrontIDCard; only the flag it sets differs.
     */
    fun uploadReverseSideIDCard(output: Uri, outfile: File? = null) {
        val observable = apiService.getAliOSSSTS()
            .flatMap {
                AliOSSService.uploadFile(
                    getApplication<Application>(),
                    it,
                    (outfile ?: FileUtils.uri2File(
                        output,
                        getApplication<Application>()
                    ))!!.absolutePath
                )
            }

        request(
            observable,
            object : RequestCallBack<Entity<String>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mUploadReverseSideIDCard.value = Event(true)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    if (throwable is ServiceException) {
                        throwable.message
                        mDefUIEvent.mToastEvent.value = Event("服务器异常")
                    }
                }
            }
        )
    }

    fun verifiedUser(mobile: String, name: String, idcard: String) {
        // VerfiedUserReq takes mobile, idcard, name, which is a different order from this method's
        // parameters, so the arguments are swapped on purpose.
        request(apiService.verifiedUser(VerfiedUserReq(mobile, idcard, name)),
            object : RequestCallBack<Entity<VerfiedUserResponse>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<VerfiedUserResponse>) {
                    isShowLoadingDialog(false)
                    // Forwards the server's verification response unchanged. Failures toast the
                    // server message, and errors only close the dialog.
                    mVerifiedUserSuccess.value = Event(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }
}
