/*
 * Loads two followed-content lists from the server and lets the user drop an item from either one.
 * Each list request reports its progress through its own LiveData: loading, success with the
 * page's list, fail with a message and code, or error. focus() sends a cancel request for one key.
 * On success it reloads the first page of the list that matches its type, so observers of that
 * LiveData receive the refreshed list. It drives the loading dialog rather than posting to
 * LiveData.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.ActivePostion
import com.solvomex.bayareamsg.model.CancelCollectAction
import com.solvomex.bayareamsg.model.Media
import com.solvomex.bayareamsg.model.Page

class AttentionViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    val apiService: BayAreaApiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Carries each state of getActivePositionList in turn: loading from onStart, then the list, a
     * fail result or an error.
     */
    val mActivePositionListEvent = MutableLiveData<Result<List<ActivePostion>>>()

    val mNewMediaListEvent = MutableLiveData<Result<List<Media>>>()

    fun getActivePositionList(mPage: Int, loadSize: Int) {
        request(
            apiService.getActivePositionList(6, mPage, loadSize),
            object : RequestCallBack<Entity<Page<ActivePostion>>> {
                override fun onSuccess(t: Entity<Page<ActivePostion>>) {
                    // Only the list inside the returned page is posted.
                    mActivePositionListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mActivePositionListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mActivePositionListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mActivePositionListEvent.postValue(Result.error())
                }

            })
    }

    fun getNewMediaList(mPage: Int, loadSize: Int) {
        // Type 5 here is the same value that focus() tests to decide that this list needs
        // reloading.
        request(
            apiService.getNewMediaList(5, mPage, loadSize),
            object : RequestCallBack<Entity<Page<Media>>> {
                override fun onSuccess(t: Entity<Page<Media>>) {
                    mNewMediaListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mNewMediaListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mNewMediaListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mNewMediaListEvent.postValue(Result.error())
                }
            })
    }

    /**
     * MediaPk is wrapped in a one-element list, so each call cancels one item. Example: focus(pk,
     * 5) cancels pk and then calls getNewMediaList(1, 20); any other type reloads the
     * active-position list instead.
     */
    fun focus(MediaPk: String, focustype: Int) {
        request(apiService.cancelCollect(CancelCollectAction(focustype, listOf(MediaPk))),
            object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    // The reload always asks for page 1 with 20 items, whatever page the screen
                    // had reached.
                    if (focustype == 5) {
                        getNewMediaList(1, 20)
                    } else {
                        getActivePositionList(1, 20)
                    }
                }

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
