/*
 * Fetches an exhibition's details, user info, performance days, ticket types and reservations
 * through BayAreaApiService, and publishes each result into its own LiveData for the screen to
 * observe. Every call except the silent user-info fetch shows the loading dialog on start and
 * hides it on completion. Performance days are gathered page by page into one list. orderByDate
 * then pads that list with disabled placeholder days, so the first day lands in its Monday-based
 * weekday column and missing days fill the gaps. Reservation results are wrapped in Event, and
 * their failures publish no LiveData value.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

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
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.PostTicket
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.utils.SPUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExhibitionDetailsViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * A single Retrofit service instance that every request in this ViewModel uses.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)



    /**
     * Result-wrapped LiveData carry success, error or fail states, while the Event-wrapped ones
     * below carry only successes.
     */
    val mContent = MutableLiveData<Result<Show>>()

    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()

    val mPerformance = MutableLiveData<Result<MutableList<Performance>>>()

    val mTicketTypeList = MutableLiveData<Result<List<TicketType>>>()

    val mPostReservation = MutableLiveData<Event<ExhitionReservation>>()

    val mReservationInfo = MutableLiveData<Event<ExhitionReservation>>()


    fun getContent(xid: String) {
        request(apiService.getFindDetail(xid), object : RequestCallBack<Entity<Show>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                // Success assigns the value directly while failures use postValue, so this path
                // assumes the callback runs on the main thread.
                mContent.value = Result.success(t.data)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.fail(msg, code))
            }

        })
    }


    fun getUserInfo() {

        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {
            override fun onStart() {

            }

            override fun onSuccess(t: Entity<UserInfo>) {
                // Caches the profile through SPUtils before notifying observers; errors and
                // failures are ignored.
                SPUtils.saveUserInfo(t.data)
                mUserInfoEvent.value = Event(t.data)
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onFail(msg: String, code: Int) {
            }
        })


    }

    /**
     * page and got exist for the recursive calls; an outside call passes just the id, so it starts
     * at page 1 with a fresh list.
     */
    fun getPerformance(id: String, page: Int = 1, got: MutableList<Performance> = mutableListOf()) {
        // Pages of 20 are fetched until a short one, so later dates reach the calendar too.
        request(apiService.getPerformanceList(page, 20, id), object : RequestCallBack<Entity<Page<Performance>>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Page<Performance>>) {
                isShowLoadingDialog(false)
                got.addAll(t.data.list)
                // A page of exactly 20 items triggers the next page with the same list. With 40
                // days in total, pages 1 and 2 are full, page 3 comes back with fewer than 20, and
                // orderByDate then receives all 40.
                if (t.data.list.size == 20) getPerformance(id, page + 1, got) else orderByDate(got)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                // An error on any page publishes only the error, and days gathered from earlier
                // pages are dropped.
                mPerformance.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mPerformance.postValue(Result.fail(msg, code))
            }

        })
    }

    /*
        用来排序时间的 比如是星期一 但是只有周二周三有展览 那就是在一起放个新的使其排成7位数
     */
    private fun orderByDate(oldList: MutableList<Performance>) {
       //无论如何一定存在的是显示项目的第一个日期
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        var num: Int
        val calendar = Calendar.getInstance()
        // An empty list gives an empty calendar. The list is expected in ascending date order.
        if (oldList.isEmpty()) {
            mPerformance.value = Result.success(mutableListOf<Performance>())
            return
        }
        calendar.time = format.parse(oldList[0].date)
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. The two decrements and the wrap turn it
        // into days since Monday: Wednesday (4) gives 2, and Sunday (1) gives -1, which wraps to
        // 6.
        var week = calendar.get(Calendar.DAY_OF_WEEK) - 1
        week -= 1
        if (week < 0) {
            week = 6
        }
        // w is 1 only for Monday, which needs no leading placeholders.
        val w = week + 1
        LogUtils.d("sum",w.toString())
        val newList = mutableListOf<Performance>()
        //通过判断第一个日期是星期几 定义出前边有几个空位
        if (w != 1) {
            // Adds placeholders from farthest to nearest: for a Wednesday start it adds the days 2
            // and then 1 before it, filling the Monday and Tuesday columns.
            while (0 < week) {
                newList.add(Performance(TimeCovertUtils.convertToLastNDate(oldList[0].date, week), isEnable = false, isSelect = false))
                week--
            }
        }
        newList.add(oldList[0])
        // The i > 0 check skips oldList[0], which was already added above.
        for (i in 0 until oldList.size) {
            if (i > 0) {
                //判断他们日期是否是相邻的
                num = TimeCovertUtils.checkDateInValid(oldList[i - 1].date, oldList[i].date)
                LogUtils.d("num","sum:$num")
                //确定间隔这个日期差数量的数据
                if (num != 1) {
                    // For a gap of 3, index runs 2 then 1, inserting the two missing days in
                    // ascending order before this date. A num of 0 or less inserts nothing, so a
                    // repeated date appears twice.
                    var index = num - 1
                    while (index >= 1) {
                        LogUtils.d("num","index:$index")
                        val time = TimeCovertUtils.convertToLastNDate(oldList[i].date, index)
                        LogUtils.d("num","date:$time")
                        newList.add(Performance(time, isEnable = false, isSelect = false))
                        index--
                    }
                }
                newList.add(oldList[i])

            }
        }
        // Padding is added only at the front and between dates, so the last week may have fewer
        // than seven cells.
        mPerformance.value = Result.success(newList)

    }

    fun getTicketTypeList(id: String) {
        request(apiService.getTicketTypeList(id), object : RequestCallBack<Entity<Page<TicketType>>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Page<TicketType>>) {
                isShowLoadingDialog(false)
                // Only the returned page's list is published, and no further pages are requested
                // here.
                mTicketTypeList.value = Result.success(t.data.list)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mTicketTypeList.postValue(Result.error())
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mTicketTypeList.postValue(Result.fail(msg, code))
            }

        })

    }

    fun postReservation(id: String) {
        request(apiService.postReservation(PostTicket(id)), object : RequestCallBack<Entity<ExhitionReservation>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<ExhitionReservation>) {
                isShowLoadingDialog(false)
                // Posted rather than set. An error only hides the dialog and notifies no observer.
                mPostReservation.postValue(Event(t.data))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
            }

            override fun onFail(msg: String, code: Int) {
                // On failure the server message is shown as a toast through the application
                // context, and nothing is posted to mPostReservation.
                ToastUtils.showToast(getApplication<Application>(), msg)
                isShowLoadingDialog(false)
            }

        })
    }

    fun getReservationInfo(orderno: String) {
        request(apiService.getReservation(orderno), object : RequestCallBack<Entity<ExhitionReservation>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<ExhitionReservation>) {
                isShowLoadingDialog(false)
                // Both failure paths only hide the dialog, so observers of mReservationInfo hear
                // only about success.
                mReservationInfo.postValue(Event(t.data))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
            }
        })
    }


}
