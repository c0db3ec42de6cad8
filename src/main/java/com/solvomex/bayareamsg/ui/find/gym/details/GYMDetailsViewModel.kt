/*
 * Loads the data for a gym details screen through BayAreaApiService, with one request method per
 * kind of data. Each method hands a call to the base request() together with a RequestCallBack,
 * and its own MutableLiveData receives Result loading, success, fail or error states. getContent
 * and getUserGrabTicketsState show and hide the loading dialog instead of publishing a loading
 * state. Venue dates go through orderByDate, which marks the first returned date as selected and
 * adds disabled filler days for missing dates before publishing. Success paths set values
 * directly, while fail and error paths post them.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.utils.SPUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GYMDetailsViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    override fun getRepo(): NoRepository = NoRepository()

    /**
     * Each ViewModel instance creates its own service when it is constructed, and every request
     * method uses it.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    //当前健身房
    val mContent = MutableLiveData<Result<GYM>>()

    //当前健身房所包含的类别
    val mGYMCategoryList = MutableLiveData<Result<List<GYMService>>>()

    //当前健身房优惠券以及未领取的优惠券
    val mGYMDiscountList = MutableLiveData<Result<List<Coupon>>>()

    //获取场馆list
    val mVenueList = MutableLiveData<Result<List<GYMProject>>>()

    //获取场馆日期
    val mVenueDateList = MutableLiveData<Result<List<GYMDate>>>()

    //获取场馆日期一一对应的健身房类型
    val mVenueDateGYMTypeList = MutableLiveData<Result<List<GYMType>>>()

    //当前用户信息
    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()

    //当前用户的抢票状态
    val mUserGrabTicketsState = MutableLiveData<Result<Show>>()

    /**
     * mContent never receives a loading state; the dialog stands in for it and is hidden in every
     * outcome, so it cannot stay on screen.
     */
    fun getContent(xid: String) {
        request(
            apiService.getGYMDetail(xid),
            object : RequestCallBack<Entity<GYM>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<GYM>) {
                    isShowLoadingDialog(false)
                    // Setting value directly is allowed by LiveData only on the main thread,
                    // whereas the fail and error paths post their results and deliver them later.
                    mContent.value = Result.success(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mContent.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mContent.postValue(Result.error())
                }
            }
        )
    }

    /**
     * The fixed arguments 1 and 1000 mean only this single response is used, and no further page
     * is requested.
     */
    fun getGYMCategory() {
        request(
            apiService.getGYMServiceList(
                1,
                1000
            ),
            object : RequestCallBack<Entity<Page<GYMService>>> {
                override fun onStart() {
                    mGYMCategoryList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<GYMService>>) {
                    // The page's list is copied into a new mutable list before it is published.
                    mGYMCategoryList.value = Result.success(t.data.list.toMutableList())
                }

                override fun onFail(msg: String, code: Int) {
                    mGYMCategoryList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mGYMCategoryList.postValue(Result.error())
                }

            }
        )
    }

    /**
     * Uses only the single response for the fixed arguments 1 and 2, with no paging beyond it.
     */
    fun getGYMDiscountList() {
        request(
            apiService.getCouponList(1, 2),
            object :RequestCallBack<Entity<Page<Coupon>>> {
                override fun onStart() {
                    mGYMDiscountList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<Coupon>>) {
                    mGYMDiscountList.value = Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mGYMDiscountList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mGYMDiscountList.postValue(Result.error())
                }

            }
        )
    }

    /**
     * Asks once with the fixed arguments 1 and 10 for the given extid.
     */
    fun getVenueList(extid: String) {
        request(
            apiService.getGYMProjectList(1,10,extid),
            object : RequestCallBack<Entity<Page<GYMProject>>> {
                override fun onStart() {
                    mVenueList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<GYMProject>>) {
                    val list = t.data.list
                    // The response may be empty. Otherwise the first one is pre-checked so
                    // a venue is selected from the start.
                    list.firstOrNull()?.isCheck = true
                    mVenueList.value = Result.success(list)
                }

                override fun onFail(msg: String, code: Int) {
                    mVenueList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mVenueList.postValue(Result.error())
                }

            }
        )
    }

    /**
     * The success path does not publish here; orderByDate sets mVenueDateList after it has
     * reshaped the list.
     */
    fun getVenueDateList(xid:String,name:String){
        request(
            apiService.getGYMProjectDateList(xid,name),
            object :RequestCallBack<Entity<Page<GYMDate>>>{
                override fun onStart() {
                    mVenueDateList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<GYMDate>>) {
                    // The copy is a shallow one, so orderByDate's changes to isEnable and isSelect
                    // reach the GYMDate objects from the response.
                    orderByDate(t.data.list.toMutableList())
                }

                override fun onFail(msg: String, code: Int) {
                    mVenueDateList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mVenueDateList.postValue(Result.error())
                }

            }
        )
    }

    /**
     * Pads the dates back to the start of the week and fills gaps between
     * consecutive dates with disabled entries, then publishes up to seven days
     * starting at the first returned date.
     */
    private fun orderByDate(v: List<GYMDate>) {
        // Only v[0].date is parsed with this format; every other date goes to TimeCovertUtils as a
        // string.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        // An empty v is published as an empty list. Otherwise its first date must be yyyy-MM-dd,
        // or the parse throws. Gaps are measured between neighbours, so v is expected in ascending date order.
        if (v.isEmpty()) {
            mVenueDateList.value = Result.success(v)
            return
        }
        calendar.time = sdf.parse(v[0].date)

        val data = mutableListOf<GYMDate>()
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so week is 0 for Monday and -1 for
        // Sunday. sum is therefore the 1-based position in a week starting on Monday: Monday gives
        // 1, Wednesday gives 3 and Sunday gives 7.
        val week = calendar.get(Calendar.DAY_OF_WEEK) - 2
        val sum = if (week < 0) 6 + 1 else week + 1
        LogUtils.d("sum", sum.toString())
        if (sum != 1) {
            // For a Wednesday (sum 3), i takes the values 1 and 2, so the offsets passed are 2 and
            // then 1, and two fillers are added in that order ahead of v[0].
            for (i in 1..sum - 1) {
                val dateStr = TimeCovertUtils.convertToLastNDate(v[0].date, sum - i)
                data.add(GYMDate(dateStr, 0, 0, "", false, false, false))
            }
        }
        // size is the number of leading fillers, which is also the index of v[0] in data; the
        // published slice starts there, so those fillers are left out of it.
        val size = data.size
        // Only the first returned date is both enabled and selected, so the screen starts on it.
        v[0].isEnable = true
        v[0].isSelect = true
        data.add(v[0])

        v.forEachIndexed { index, detailsVenueDates ->
            if (index > 0) {
                val first = v[index - 1]
                val end = v[index]
                // The code treats sumDay as the distance in days between neighbours. A value of 3
                // adds fillers at offsets 2 and 1 before v[index], and a value of 2 adds one
                // filler. A value of 1 or below adds none, so duplicate or out-of-order dates are
                // appended with no gap filled.
                val sumDay = TimeCovertUtils.checkDateInValid(first.date, end.date)
                if (sumDay != 1) {
                    for (i in sumDay - 1 downTo 1) {
                        val dateStr = TimeCovertUtils.convertToLastNDate(v[index].date, i)
                        data.add(GYMDate(dateStr, 0, 0, "", false, false, false))
                    }
                }
                // Every returned date after the first is enabled but left unselected.
                v[index].isEnable = true
                data.add(v[index])
            }
        }
        // Up to seven entries from v[0] on are published, fillers included.
        // Anything beyond seven is dropped.
        mVenueDateList.value = Result.success(data.subList(size, minOf(size + 7, data.size)))
    }

    /**
     * Only xid and data are sent in the request.
     */
    fun getVenueDateGYMTypeList(xid:String,data:String,name:String){
        request(
            apiService.getGYMProjectTypeList(xid,data),
            object : RequestCallBack<Entity<Page<GYMType>>>{
                override fun onStart() {
                    mVenueDateGYMTypeList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<GYMType>>) {
                    mVenueDateGYMTypeList.value = Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mVenueDateGYMTypeList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mVenueDateGYMTypeList.postValue(Result.error())
                }

            }
        )
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        // No loading state is shown, and failures and errors are ignored, so observers hear only
        // of success. The user info is saved through SPUtils before the event is set, so an
        // observer that reads SPUtils already finds the new data.
        request(
            apiService.getUserInfo(),
            object : RequestCallBack<Entity<UserInfo>> {
                override fun onStart() {}

                override fun onSuccess(t: Entity<UserInfo>) {
                    SPUtils.saveUserInfo(t.data)
                    mUserInfoEvent.value = Event(t.data)
                }
                override fun onFail(msg: String, code: Int) {}
                override fun onError(throwable: Throwable) {}
            }
        )
    }

    /**
     * 获取当前用户的抢票状态
     */
    fun getUserGrabTicketsState(){
        // Uses the same dialog pattern as getContent: shown on start and hidden in every outcome,
        // with no loading Result.
        request(
            apiService.getUserGrabTicketsState(),
            object : RequestCallBack<Entity<Show>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<Show>) {
                    isShowLoadingDialog(false)
                    mUserGrabTicketsState.value = Result.success(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mUserGrabTicketsState.postValue(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mUserGrabTicketsState.postValue(Result.error())
                }

            }
        )
    }
}
