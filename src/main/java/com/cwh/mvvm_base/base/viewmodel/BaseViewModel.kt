package com.cwh.mvvm_base.base.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.repository.BaseRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BaseViewModel<R : BaseRepository>(application: Application) : AndroidViewModel(application) {

    /** Events the base views handle for every screen: toasts and the loading dialog. */
    class DefUIEvent {
        val mToastEvent = MutableLiveData<Event<String>>()
        val mLoadingEvent = MutableLiveData<Boolean>()
    }

    val mDefUIEvent = DefUIEvent()

    val mCompositeDisposable = CompositeDisposable()

    abstract fun getRepo(): R

    /**
     * Runs [api] on the io scheduler. onStart runs on the calling thread before the call goes out;
     * the outcome arrives on the main thread: onSuccess for the success code, onFail with the
     * server's message for any other code, onError with the original throwable. Shows no dialog
     * and no toast by itself.
     */
    protected fun <T> request(api: Observable<Entity<T>>, requestCallBack: RequestCallBack<Entity<T>>) {
        val disposable = api
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { requestCallBack.onStart() }
            .subscribe({ entity ->
                if (entity.code == Entity.SUCCESS_CODE) {
                    requestCallBack.onSuccess(entity)
                } else {
                    // Gson may leave msg null despite its type.
                    requestCallBack.onFail(entity.msg.orEmpty(), entity.code)
                }
                requestCallBack.onFinally()
            }, { throwable ->
                requestCallBack.onError(throwable)
                requestCallBack.onFinally()
            })
        mCompositeDisposable.add(disposable)
    }

    @JvmName("requestOn")
    protected fun <T> Observable<Entity<T>>.request(requestCallBack: RequestCallBack<Entity<T>>) {
        request(this, requestCallBack)
    }

    /** Shows or hides the screen's loading dialog; callable from any thread. */
    fun isShowLoadingDialog(isShow: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mDefUIEvent.mLoadingEvent.value = isShow
        } else {
            mDefUIEvent.mLoadingEvent.postValue(isShow)
        }
    }

    override fun onCleared() {
        mCompositeDisposable.clear()
    }
}
