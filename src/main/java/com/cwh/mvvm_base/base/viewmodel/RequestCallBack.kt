package com.cwh.mvvm_base.base.viewmodel

/**
 * Callbacks of [BaseViewModel.request], all on the main thread: onStart, then exactly one of
 * onSuccess, onFail or onError, then onFinally.
 */
interface RequestCallBack<T> {
    fun onStart()
    fun onSuccess(t: T)
    fun onFail(msg: String, code: Int)
    fun onError(throwable: Throwable)
    fun onFinally() {}
}
