/*
 * Backs the gym session screens with one LiveData field per query. Each network method passes a
 * BayAreaApiService call to the inherited request helper and maps its callbacks into a Result on
 * the matching field, so an observer sees loading first and then success, fail or error.
 * getTableTimeList and getTableDataList build fixed local data instead of calling the network.
 * getReservationInfo works differently: it drives the loading dialog and publishes only successes,
 * wrapped in an Event.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMPerformance
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.Page

class GYMSessionViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {
    /**
     * Built once per view model instance and shared by every request method below.
     */
    val apiService =
        RetrofitUtils.createServiceInstance(
            BayAreaApiService::class.java
        )

    val mVenueList = MutableLiveData<Result<MutableList<GYMProject>>>()
    val mVenueDateList = MutableLiveData<Result<MutableList<GYMDate>>>()
    val mGYMPerformance = MutableLiveData<Result<GYMPerformance>>()
    val mTableTimeList = MutableLiveData<Result<MutableList<String>>>()
    val mTableDataList = MutableLiveData<Result<MutableList<Category>>>()
    /**
     * Wrapped in Event rather than Result, so it carries no loading or failure state. Only a
     * successful reservation lookup ever sets it.
     */
    val mReservationInfo = MutableLiveData<Event<ExhitionReservation>>()


    override fun getRepo(): NoRepository = NoRepository()


    fun getVenueList(extid: String) {
        // Passes 1 and 10 as the first two arguments along with extid. Only the list inside the
        // returned Page reaches mVenueList, and the other Page fields are dropped.
        request(apiService.getGYMProjectList(1,10,extid), object : RequestCallBack<Entity<Page<GYMProject>>> {
            override fun onStart() {
                // onStart and onSuccess set the value directly, which LiveData allows only on the
                // main thread. Failures go through postValue, which may be called from any thread.
                // The same split repeats in the request methods below.
                mVenueList.value = Result.loading()
            }

            override fun onSuccess(data: Entity<Page<GYMProject>>) {
                mVenueList.value = Result.success(data.data.list)
            }

            override fun onFail(msg: String, errorCode: Int) {
                mVenueList.postValue(Result.fail(msg, errorCode))
            }

            override fun onError(e: Throwable) {
                mVenueList.postValue(Result.error<MutableList<GYMProject>>())
            }
        })
    }
    fun getVenueDateList(xid: String) {
        request(apiService.getGYMProjectDateList(xid), object : RequestCallBack<Entity<Page<GYMDate>>> {
            override fun onStart() {
                mVenueDateList.value = Result.loading()
            }

            override fun onSuccess(data: Entity<Page<GYMDate>>) {
                mVenueDateList.value = Result.success(data.data.list)
            }

            override fun onFail(msg: String, errorCode: Int) {
                mVenueDateList.postValue(Result.fail(msg, errorCode))
            }

            override fun onError(e: Throwable) {
                mVenueDateList.postValue(Result.error<MutableList<GYMDate>>())
            }
        })
    }

    fun getGYMPerformance(projectid: String, date: String) {
        request(apiService.getGYMPerformance(projectid, date), object : RequestCallBack<Entity<GYMPerformance>> {
            override fun onStart() {
                mGYMPerformance.value = Result.loading()
            }

            override fun onSuccess(data: Entity<GYMPerformance>) {
                mGYMPerformance.value = Result.success(data.data)
            }

            override fun onFail(msg: String, errorCode: Int) {
                mGYMPerformance.postValue(Result.fail(msg, errorCode))
            }

            override fun onError(e: Throwable) {
                mGYMPerformance.postValue(Result.error<GYMPerformance>())
            }
        })
    }

    fun getTableTimeList() {

        // Thirteen labels in the order shown, from 09:00 to 22:00. The list is published at once
        // as a success, with no loading state.
        val list = mutableListOf<String>()
        list.add("09:00")
        list.add("10:00")
        list.add("11:00")
        list.add("12:00")
        list.add("13:00")
        list.add("14:00")
        list.add("15:00")
        list.add("16:00")
        list.add("18:00")
        list.add("19:00")
        list.add("20:00")
        list.add("21:00")
        list.add("22:00")

        mTableTimeList.value = Result.success(list)
    }

    fun getTableDataList() {
        val list = mutableListOf<Category>()
        (0..12).forEach {
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
            list.add(Category("", 0,0,false))
        }

        mTableDataList.value = Result.success(list)
    }

    fun getReservationInfo(orderno: String) {
        request(apiService.getReservation(orderno), object : RequestCallBack<Entity<ExhitionReservation>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(data: Entity<ExhitionReservation>) {
                isShowLoadingDialog(false)
                // postValue delivers the event on the main thread even if this callback runs on
                // another thread.
                mReservationInfo.postValue(Event(data.data))
            }

            // Failure and error only hide the dialog. Nothing is posted, so an observer of
            // mReservationInfo keeps its earlier value, or has none.
            override fun onFail(msg: String, errorCode: Int) {
                isShowLoadingDialog(false)
            }

            override fun onError(e: Throwable) {
                isShowLoadingDialog(false)
            }
        })
    }


}
