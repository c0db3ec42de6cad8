/*
 * Reports a user action to the server and, when it succeeds, stores the new point total in the
 * saved user info, posts a sticky ModifyUserIconSuccessEvent and shows a toast with the task name
 * and points gained. Nothing is sent unless SPUtils.isLogin() is true. Failures and errors are
 * dropped without any feedback. LoginViewModel extends this class to reuse apiService.
 */
package com.solvomex.bayareamsg.ui

import android.app.Application
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.UserAction
import com.solvomex.bayareamsg.model.UserActionResult
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.ModifyUserIconSuccessEvent
import com.solvomex.bayareamsg.utils.SPUtils
import org.greenrobot.eventbus.EventBus

/**
 * 用户行为上报，登录时完成任务并更新积分
 */
open class UserActionViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    /**
     * Codes passed as actiontype to userAction; 108 and 109 have no constant here.
     */
    companion object {
        const val openApp = 100//打开APP
        const val lookContent = 101//浏览文章
        const val lookVideo = 102//浏览视频
        const val likeContent = 103//点赞，收藏文章
        const val likeVideo = 104//点赞，收藏视频
        const val SHARE = 105//转发
        const val FOCUS = 106//关注
        const val LOGIN = 107 //登录
        const val COMMENT = 110//评论
    }

    val apiService: BayAreaApiService =
        RetrofitUtils.createServiceInstance(
            BayAreaApiService::class.java
        )

    override fun getRepo(): NoRepository = NoRepository()

    /**
     * actiontype and resNo are sent together in one UserAction request body.
     */
    fun userAction(actiontype: Int, resNo: String) {
        if (!SPUtils.isLogin()) {
            return
        }
        request(
            apiService.userAction(
                UserAction(actiontype, resNo)
            ),
            object : RequestCallBack<Entity<UserActionResult>> {
                override fun onStart() {
                }

                override fun onSuccess(t: Entity<UserActionResult>) {
                    // If no user info is saved, the points are not stored and no event is posted,
                    // but the toast below is still shown.
                    SPUtils.getUserInfo()?.run {
                        // totalpoint replaces the stored points, converted to a string;
                        // changepoint is only used for the toast.
                        points = t.data.totalpoint.toString()
                        SPUtils.saveUserInfo(this)
                        // The event is posted as sticky, so an EventBus subscriber that registers
                        // later still gets the latest one.
                        EventBus.getDefault()
                            .postSticky(ModifyUserIconSuccessEvent())
                    }
                    ToastUtils.showToast(getApplication<Application>(),
                        "完成\"${t.data.actionname}\"任务+${t.data.changepoint}积分")

                }

                // Both failure paths are empty, so a rejected report gives no toast and changes no
                // state.
                override fun onFail(msg: String, code: Int) {
                }

                override fun onError(throwable: Throwable) {
                }

            }
        )
    }
}
