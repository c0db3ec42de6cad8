/*
 * Loads the data for the gym screen through the inherited request helper and exposes each result
 * as LiveData for the UI to observe. The four list loaders emit a loading Result in onStart and
 * success through setValue, and post error or fail through postValue. The coupon loader computes a
 * countdown in seconds for each coupon before publishing the list. User info is saved to SPUtils
 * and then emitted as a one-shot Event. The grab-ticket and coupon-claim calls show and hide the
 * loading dialog instead of emitting loading states.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.PostCoupon
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.ui.UserActionViewModel
import com.solvomex.bayareamsg.utils.SPUtils

class GYMViewModel(app: Application) : UserActionViewModel(app) {
    /**
     * The category list is published as a MutableList copy made by toMutableList, not as the
     * page's own list.
     */
    val mGYMCategoryList: MutableLiveData<Result<MutableList<GYMCategory>>> = MutableLiveData()

    val mCouponList: MutableLiveData<Result<List<Coupon>>> = MutableLiveData()
    /**
     * Venue rows come from theme activities of type 1, which getVenueList requests.
     */
    val mVenueList: MutableLiveData<Result<List<ThemeActivities>>> = MutableLiveData()
    val mRecommend: MutableLiveData<Result<List<GYM>>> = MutableLiveData()
    /**
     * Wrapped in Event so each user-info result is handled once, even if the observer is attached
     * again.
     */
    val mUserInfoEvent: MutableLiveData<Event<UserInfo>> = MutableLiveData()
    val mUserGrabTicketsState: MutableLiveData<Result<Show>> = MutableLiveData()

    /**
     * Carries the string the server returns for a successful coupon claim, wrapped in Event so it
     * is handled once.
     */
    val mGetCouponEvent: MutableLiveData<Event<String>> = MutableLiveData()


    /**
     * Requests page 1 with the given size (default 14). Only the page's list is kept and any
     * paging fields are dropped.
     */
    fun getGYMCategory(size: Int = 14) {
        request(apiService.getGYMCategoryList(1, size), object :
            RequestCallBack<Entity<Page<GYMCategory>>> {
            override fun onSuccess(t: Entity<Page<GYMCategory>>) {
                // setValue must run on the main thread, so this callback has to arrive there. The
                // error and fail paths use postValue, which works from any thread.
                mGYMCategoryList.value = Result.success(t.data.list.toMutableList())
            }

            override fun onError(throwable: Throwable) {
                mGYMCategoryList.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                mGYMCategoryList.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                // Loading is set first so observers can show progress before any outcome replaces
                // it.
                mGYMCategoryList.value = Result.loading()
            }
        })
    }

    /**
     * 获取优惠券列表
     */
    fun getCouponList() {
        // Asks for page 1 with a page size of 2.
        request(apiService.getCouponList(1, 2), object :
            RequestCallBack<Entity<Page<Coupon>>> {
            override fun onSuccess(t: Entity<Page<Coupon>>) {
                for (bean in t.data.list) {
                    // Only runstatus 301 and 302 get a countdown. Any other status keeps whatever
                    // countdown the model already holds.
                    when (bean.runstatus) {
                        301 -> {
                            // Seconds left until starttime. For example, a start 90,500 ms ahead
                            // gives 90.
                            bean.countdown =
                                (TimeCovertUtils.convertToMills(bean.starttime) - System.currentTimeMillis()) / 1000
                        }

                        302 -> {
                            // Seconds left until endtime. A past endtime gives a negative value,
                            // and the division truncates toward zero, so -1,500 ms gives -1.
                            bean.countdown = (TimeCovertUtils.convertToMills(bean.endtime) - System.currentTimeMillis()) / 1000
                        }
                    }
                }
                // The countdowns were written into these same objects, so the published list
                // carries them.
                mCouponList.value = Result.success(t.data.list)
            }

            override fun onError(throwable: Throwable) {
                mCouponList.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                mCouponList.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mCouponList.value = Result.loading()
            }
        })
    }

    fun getVenueList() {
        // Fetches page 1 with 10 items, limited to theme activities of type 1.
        request(apiService.getThemeActivitiesList(1, 10, type = 1), object :
            RequestCallBack<Entity<Page<ThemeActivities>>> {
            override fun onSuccess(t: Entity<Page<ThemeActivities>>) {
                mVenueList.value = Result.success(t.data.list)
            }

            override fun onError(throwable: Throwable) {
                mVenueList.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                mVenueList.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mVenueList.value = Result.loading()
            }
        })
    }

    /**
     * Each call replaces the previous value rather than appending, so any joining of pages is left
     * to the observer.
     */
    fun getRecommendList(page: Int, size: Int) {
        request(apiService.getGYMContentList(page, size), object :
            RequestCallBack<Entity<Page<GYM>>> {
            override fun onSuccess(t: Entity<Page<GYM>>) {
                mRecommend.value = Result.success(t.data.list)
            }

            override fun onError(throwable: Throwable) {
                mRecommend.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                mRecommend.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mRecommend.value = Result.loading()
            }
        })
    }

    /**
     * Only success emits anything. Failures and the start of the request stay silent.
     */
    fun getUserInfo() {
        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {
            override fun onSuccess(t: Entity<UserInfo>) {
                //保存用户信息
                SPUtils.saveUserInfo(t.data)
                mUserInfoEvent.value = Event(t.data)
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onFail(msg: String, code: Int) {
            }

            override fun onStart() {
            }
        })
    }

    /**
     * Progress is shown with the loading dialog, not a loading Result. Every outcome hides the
     * dialog before publishing.
     */
    fun getUserGrabTicketsState() {
        request(apiService.getUserGrabTicketsState(), object :
            RequestCallBack<Entity<Show>> {
            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.value = Result.success(t.data)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                isShowLoadingDialog(true)
            }
        })
    }

    /**
     * 领取优惠劵
     */
    fun getCoupon(coupon: Coupon) {
        // The request body is built from the coupon's xid and couponxid.
        request(apiService.getCoupon(PostCoupon(coupon.xid, coupon.couponxid)), object :
            RequestCallBack<Entity<String>> {
            override fun onSuccess(t: Entity<String>) {
                isShowLoadingDialog(false)
                // Posted rather than set, so the event can be published from any thread.
                mGetCouponEvent.postValue(Event(t.data))
            }

            override fun onError(throwable: Throwable) {
                // On error the dialog is hidden but nothing is published and no message is shown.
                isShowLoadingDialog(false)
            }

            override fun onFail(msg: String, code: Int) {
                // The server's message is shown as a toast using the application context, because
                // a ViewModel holds no activity.
                ToastUtils.showToast(getApplication<Application>(), msg)
                isShowLoadingDialog(false)
            }

            override fun onStart() {
                isShowLoadingDialog(true)
            }
        })
    }

    companion object {
        const val ALL = -1
        const val SHOW = 1
        const val EXHIBIT = 2
        const val SPORTS = 10
        const val CULTURE = 20
        const val TRAVEL = 30

    }

}
