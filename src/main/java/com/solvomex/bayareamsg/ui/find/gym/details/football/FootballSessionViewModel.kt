/*
 * Loads booking data for a football session screen through the shared apiService and publishes
 * each request's state into LiveData fields that the UI observes. Each loader calls the base
 * class's request with a callback that maps start, success, fail and error to Result values. The
 * reservation loader instead toggles the loading dialog and emits its data as an Event.
 * Performance data passes through orderByData, which rebuilds its list into a full time-by-place
 * grid before publishing it.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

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
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMPerformance
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.UserCoupon

class FootballSessionViewModel (application: Application) : BaseViewModel<NoRepository>(application) {

  //创建代理对象apiService
  val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

  //mVenueDateList 场馆日期列表
  val mVenueDateList =  MutableLiveData<Result<List<GYMDate>>>()

  //mGYMPerformance 足球场次信息
  val mGYMPerformance =  MutableLiveData<Result<GYMPerformance>>()

  //mReservationInfo 预约信息
  val mReservationInfo  =  MutableLiveData<Event<ExhitionReservation>>()

  /**
   * Carries loading, success, fail and error states for the user coupon list; unlike the other
   * Result fields, it is only ever set with postValue.
   */
  val mUserCouponListEvent =  MutableLiveData<Result<List<UserCoupon>>>()


  /**
   * No repository is used; every request goes straight to apiService.
   */
  override fun getRepo(): NoRepository {
    return NoRepository()
  }

  /**
   * Publishes loading, then the dates for project xid; only t.data.list is kept, so the paging
   * fields of Page are dropped.
   */
  fun getVenueDateList(xid :String){
    request(
      api = apiService.getGYMProjectDateList(xid),
      requestCallBack = object : RequestCallBack<Entity<Page<GYMDate>>> {
        override fun onStart() {
          // setValue must run on the main thread, while the fail and error paths use postValue,
          // which may be called from any thread and is delivered later.
          mVenueDateList.value = Result.loading()
        }

        override fun onSuccess(t: Entity<Page<GYMDate>>) {
          mVenueDateList.value  = Result.success(t.data.list)
        }

        override fun onFail(msg: String, code: Int) {
          mVenueDateList.postValue(
            Result.fail(msg, code)
          )
        }

        override fun onError(throwable: Throwable) {
          mVenueDateList.postValue(
            Result.error()
          )
        }

        override fun onFinally() {
          super.onFinally()
        }
      }
    )
  }

  /**
   * Success does not publish directly; it goes through orderByData, which builds the grid and
   * publishes it.
   */
  fun getGYMPerformance(projectid :String,date:String,paytype :Int){
    request(
      api = apiService.getGYMPerformance(projectid,date,paytype),
      requestCallBack = object : RequestCallBack<Entity<GYMPerformance>> {
        override fun onStart() {
          mGYMPerformance.value = Result.loading()
        }

        override fun onSuccess(t: Entity<GYMPerformance>) {
          orderByData(t.data)
        }

        override fun onFail(msg: String, code: Int) {
          mGYMPerformance.postValue(
            Result.fail(msg, code)
          )
        }

        override fun onError(throwable: Throwable) {
          mGYMPerformance.postValue(
            Result.error()
          )
        }

        override fun onFinally() {
          super.onFinally()
        }
      }
    )
  }

  /**
   * Row-major grid with times as rows, so a cell's index is timeIndex * placelist.size +
   * placeIndex; for example, 2 times and 3 places give 6 cells, and cell 4 is time 1, place 1. It
   * mutates data in place, then publishes it.
   */
  private fun orderByData(data:GYMPerformance){
    //排序：时间为Y轴，场馆为X轴进行整理
    val placelist = data.placelist //placelist X轴
    val timelist = data.timelist //timelist Y轴
    val newList = mutableListOf<GymSeat>()
    // An empty timelist or placelist yields an empty grid, so every server entry is dropped.
    for (i in timelist.indices){
      for (j in placelist.indices){
        // Placeholder for a slot with no server entry; timeName joins the start and end times with
        // a hyphen.
        val gymseat = GymSeat(
          placeid = placelist[j].xid,
          timeid = timelist[i].xid,
          timeName = "${timelist[i].starttime}-${timelist[i].endtime}",
          placeName = placelist[j].name
        )
        newList.add(gymseat)
      }
    }

    // Server entries whose time and place ids match no grid cell are discarded when data.list is
    // replaced.
    val oldList = data.list
    //填充数据
    for (i in newList.indices){
      // The inner loop does not stop at a match, so if two entries share the same time and place
      // ids, the later one ends up in the cell.
      for (j in oldList.indices){
        if (newList[i].timeid == oldList[j].timeid && newList[i].placeid == oldList[j].placeid){
          // The labels built from timelist and placelist are copied onto the server entry before
          // it replaces the placeholder, so the cell keeps them.
          oldList[j].timeName = newList[i].timeName
          oldList[j].placeName = newList[i].placeName
          newList[i] = oldList[j]
          // Marks the cell as backed by a server entry; placeholders keep GymSeat's default isEn.
          newList[i].isEn = true
        }
      }
    }

    data.list = newList
  // Uses setValue like the other onSuccess handlers, so it has to be reached on the main thread.
  mGYMPerformance.value = Result.success(data)
  }

  /**
   * The loading dialog is hidden on success, fail and error, but only success emits a value, so
   * observers hear nothing of a failure.
   */
  fun getReservationInfo(orderno: String){
    request(
      api = apiService.getReservation(orderno),
      requestCallBack = object : RequestCallBack<Entity<ExhitionReservation>> {
        override fun onStart() {
          isShowLoadingDialog(true)
        }

        override fun onSuccess(t: Entity<ExhitionReservation>) {
          isShowLoadingDialog(false)
          // Posted as an Event rather than a Result, so no loading or error states reach this
          // field.
          mReservationInfo.postValue(Event(t.data))
        }

        override fun onFail(msg: String, code: Int) {
          isShowLoadingDialog(false)
        }

        override fun onError(throwable: Throwable) {
          isShowLoadingDialog(false)
        }

        override fun onFinally() {
          super.onFinally()
        }
      }
    )
  }

  /**
   * mPage and loadSize go straight to the API; only the page's list is published.
   */
  fun getUserCouponList(type:Int,mPage: Int, loadSize: Int){
    request(
      api =  apiService.getRecordCouponList(type,mPage,loadSize),
      requestCallBack = object : RequestCallBack<Entity<Page<UserCoupon>>> {
        override fun onStart() {
           // Every state here goes through postValue, and if several are posted before the main
           // thread runs, observers get only the last, so the loading state may never be seen.
           mUserCouponListEvent.postValue(
             Result.loading()
           )
        }

        override fun onSuccess(t: Entity<Page<UserCoupon>>) {
           mUserCouponListEvent.postValue(
             Result.success(t.data.list)
           )
        }

        override fun onFail(msg: String, code: Int) {
           mUserCouponListEvent.postValue(
             Result.fail(msg, code)
           )
        }

        override fun onError(throwable: Throwable) {
           mUserCouponListEvent.postValue(
             Result.error()
           )
        }

        override fun onFinally() {
          super.onFinally()
        }
      }
    )
  }
}
