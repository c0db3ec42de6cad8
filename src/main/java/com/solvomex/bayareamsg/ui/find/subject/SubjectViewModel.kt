/*
 * Loads theme activity lists, one theme's details and the shows under a topic through
 * BayAreaApiService, and gives each request its own LiveData. All three fetches follow one
 * pattern. The call is handed to the base class's request with a callback that sets loading on
 * start and success with the payload, or fail or error when the call does not succeed. Observers
 * read a Result whose state tells which of these happened.
 */
package com.solvomex.bayareamsg.ui.find.subject

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.ThemeActivities

class SubjectViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once per ViewModel through RetrofitUtils and shared by all three fetches.
     */
    val apiService: BayAreaApiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * Returns a new NoRepository on each call; the fetches below use apiService, not the
     * repository.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    val mActiviceList = MutableLiveData<Result<List<ThemeActivities>>>()


    /**
     * 获取专题首页列表
     */
    fun getActiviceList(current: Int, size: Int) {
        // Only current and size vary; istop = 1 is sent on every call.
        val mData = apiService.getThemeActivitiesList(current, size, istop = 1)
        // onStart and onSuccess assign value, which LiveData allows only on the main thread.
        // onFail and onError use postValue, which works from any thread and is delivered later.
        request(mData, object : RequestCallBack<Entity<Page<ThemeActivities>>> {
            override fun onStart() {
                mActiviceList.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<ThemeActivities>>) {
                // Only the page's list is published, so any paging data in Page is dropped and
                // callers track current themselves.
                mActiviceList.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mActiviceList.postValue(Result.fail(msg, code))
            }

            // Adds nothing beyond the base behaviour.
            override fun onFinally() {
                super.onFinally()
            }

            override fun onError(throwable: Throwable) {
                // The throwable is not passed on, so observers get Result.error() with no detail.
                mActiviceList.postValue(Result.error())
            }
        })

    }

    /**
     * Theme details
     */
    val mThemeActivities = MutableLiveData<Result<ThemeActivities>>()
    fun getThemeActivities(id: String) {
        val mData = apiService.getThemeActivities(id)
        // Same lifecycle as getActiviceList, but the whole ThemeActivities object is published.
        request(mData, object : RequestCallBack<Entity<ThemeActivities>> {
            override fun onStart() {
                mThemeActivities.value = Result.loading()
            }

            override fun onSuccess(t: Entity<ThemeActivities>) {
                mThemeActivities.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                mThemeActivities.postValue(Result.fail(msg, code))
            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onError(throwable: Throwable) {
                mThemeActivities.postValue(Result.error())
            }
        })
    }

    val mTicketList = MutableLiveData<Result<List<Show>>>()

    /**
     * 获取对应活动下的 票档列表
     */
    fun getTicketList(pageNo: Int, pageSize: Int, topicid: String) {
        // Only pageNo, pageSize and topicid vary; -1, -1 and null stay fixed for the other
        // positional arguments.
        val mData =
            apiService.getFindList(
                pageNo,
                pageSize,
                -1,
                -1,
                null,
                topicid = topicid,
            )
        request(mData, object : RequestCallBack<Entity<Page<Show>>> {
            override fun onStart() {
                mTicketList.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                // As with themes, only the page's list reaches mTicketList.
                mTicketList.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mTicketList.postValue(Result.fail(msg, code))
            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onError(throwable: Throwable) {
                mTicketList.postValue(Result.error())
            }
        })
    }

}
