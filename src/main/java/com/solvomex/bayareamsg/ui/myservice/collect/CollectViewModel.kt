/*
 * Loads pages of the user's collected items and cancels selected ones, and exposes the results as
 * LiveData that the screen observes. getCollectList chooses an endpoint by collect type: NEWS goes
 * to the news list and mNewsCollectListEvent, and every other code goes to the movable list and
 * mMovableCollectListEvent. Each load first sets a loading Result, then sets success, fail or
 * error from the matching callback. The edit-mode setters do no work here; they only post EventBus
 * events.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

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
import com.solvomex.bayareamsg.model.CancelCollectAction
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.event.checkbox.CheckBoxVisibleEvent
import com.solvomex.bayareamsg.model.event.checkbox.SetAllCheckBoxCheckedEvent

import org.greenrobot.eventbus.EventBus

class CollectViewModel(application: Application) :BaseViewModel<NoRepository>(application) {

    /**
     * These are the collect type codes. They are sent to the API as collecttype and compared with
     * CollectAdapter's type.
     */
    companion object {
        const val MOVABLE = 1
        const val COURSE = 2
        const val NEWS = 3
    }

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mNewsCollectListEvent = MutableLiveData<Result<List<Content>>>()
    val mMovableCollectListEvent = MutableLiveData<Result<List<Movable>>>()

    /**
     * mPage and loadSize are passed to the API unchanged. On success, only t.data.list reaches
     * observers and the rest of the page object is dropped.
     */
    fun getCollectList(collecttype: Int, mPage: Int, loadSize: Int) {
        if (collecttype == NEWS) {
            request(
                apiService.getNewsCollectList(collecttype, mPage, loadSize),
                object : RequestCallBack<Entity<Page<Content>>> {
                    override fun onStart() {
                        mNewsCollectListEvent.value = Result.loading()
                    }

                    override fun onFinally() {
                        super.onFinally()
                    }

                    override fun onError(throwable: Throwable) {
                        mNewsCollectListEvent.value = Result.error()
                    }

                    override fun onFail(msg: String, code: Int) {
                        mNewsCollectListEvent.value = Result.fail(msg, code)
                    }

                    override fun onSuccess(t: Entity<Page<Content>>) {
                        mNewsCollectListEvent.value = Result.success(t.data.list)
                    }
                })
        } else {
            request(
                apiService.getMovableCollectList(collecttype, mPage, loadSize),
                object : RequestCallBack<Entity<Page<Movable>>> {
                    override fun onStart() {
                        mMovableCollectListEvent.value = Result.loading()
                    }

                    override fun onFinally() {
                        super.onFinally()
                    }

                    override fun onError(throwable: Throwable) {
                        mMovableCollectListEvent.value = Result.error()
                    }

                    override fun onFail(msg: String, code: Int) {
                        mMovableCollectListEvent.value = Result.fail(msg, code)
                    }

                    override fun onSuccess(t: Entity<Page<Movable>>) {
                        mMovableCollectListEvent.value = Result.success(t.data.list)
                    }
                })
        }
    }

    val mDeleteEvent = MutableLiveData<Event<Boolean>>()

    fun cancelCollect(type: Int, data: List<String>) {
        // This request puts no Result in LiveData while it runs. Progress is shown through the
        // loading dialog, which every callback here hides again.
        request(apiService.cancelCollect(CancelCollectAction(type, data)), object : RequestCallBack<Entity<String>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
            }

            override fun onSuccess(t: Entity<String>) {
                isShowLoadingDialog(false)
                // postValue can be called from any thread. Only success sets mDeleteEvent, so a
                // failure or error just closes the dialog.
                mDeleteEvent.postValue(Event(true))
            }
        })
    }

    /**
     * This reaches the list only through EventBus, so nothing changes unless a subscriber is
     * registered when it runs.
     */
    fun setCheckBoxVisible(isView: Boolean) {
        EventBus.getDefault().post(CheckBoxVisibleEvent(isView))
    }

    fun setAllCheckBox(isSelect: Boolean) {
        EventBus.getDefault().post(SetAllCheckBoxCheckedEvent(isSelect))
    }
}
