/*
 * Loads pages of courses and cancels a course sign-up through BayAreaApiService, publishing the
 * results as LiveData. getCourseList posts loading, success, fail or error into mCourseListEvent
 * as the request's callbacks fire. cancelSignUp toggles the loading dialog around its call and
 * posts to mCancelSignUpEvent only on success, so observers receive nothing on failure.
 */
package com.solvomex.bayareamsg.ui.myservice.course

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
import com.solvomex.bayareamsg.model.CancelSignUp
import com.solvomex.bayareamsg.model.Course
import com.solvomex.bayareamsg.model.Page

class CourseViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once per view model and shared by both requests.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    override fun getRepo(): NoRepository =
        NoRepository()

    /**
     * postValue lets the callbacks run off the main thread. Values posted in quick succession
     * before the main thread runs can collapse into one, leaving the observer with only the
     * latest.
     */
    val mCourseListEvent = MutableLiveData<Result<MutableList<Course>>>()

    /**
     * mPage and loadSize are forwarded unchanged, and only data.list from the returned page
     * reaches observers.
     */
    fun getCourseList(mPage: Int, loadSize: Int) {
        request(apiService.getCourseList(mPage, loadSize), object : RequestCallBack<Entity<Page<Course>>> {
            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<Page<Course>>) {
                mCourseListEvent.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mCourseListEvent.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mCourseListEvent.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mCourseListEvent.postValue(Result.error())
            }
        })

    }

    /**
     * Only true is ever posted here.
     */
    val mCancelSignUpEvent = MutableLiveData<Event<Boolean>>()

    fun cancelSignUp(course: Course) {
        // The request body is built from the constant 2 and the course's id.
        request(apiService.cancelCourse(CancelSignUp(2, course.id)),
            object : RequestCallBack<Entity<String>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mCancelSignUpEvent.postValue(Event(true))
                }

                // Both fail and error only hide the dialog, so the screen gets no failure signal.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }
}
