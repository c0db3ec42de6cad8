/*
 * Drives the wallet screens by fetching wallet and session lists, wallet or session details, and
 * QR code images, and publishing each outcome through its own LiveData field. List calls go
 * through the base class's request helper and post a loading state, then a success, fail or error
 * state, as Result values. Detail calls only toggle the shared loading dialog and emit an Event on
 * success. QR code calls build their own Retrofit service so the body arrives as raw bytes, and
 * they register their subscription in the shared disposable container.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.BASE_URL
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.interceptor.ToByteConvertFactory
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Sessions
import com.solvomex.bayareamsg.model.Wallet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * NoRepository is used here, so every call goes straight through a Retrofit service instead of a
 * repository.
 */
class WalletViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    companion object {
        const val TICKET = 0x0A
        const val VENUE = 0x14
    }

    override fun getRepo(): NoRepository = NoRepository()

    /**
     * Built once per view model from the shared Retrofit setup; the QR code methods shadow this
     * name with a byte-converting service.
     */
    val apiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mWalletListEvent = MutableLiveData<Result<List<Wallet>>>()
    fun getWalletList(type: Int, mPage: Int, loadSize: Int) {
        request(apiService.getWalletList(mPage, loadSize), object : RequestCallBack<Entity<Page<Wallet>>> {
            // Entity and Page are both unwrapped, so observers get only this page's item list and
            // no paging data.
            override fun onSuccess(t: Entity<Page<Wallet>>) = mWalletListEvent.postValue(Result.success(t.data.list))

            override fun onFail(msg: String, code: Int) = mWalletListEvent.postValue(Result.fail(msg, code))

            override fun onStart() = mWalletListEvent.postValue(Result.loading())

            override fun onError(throwable: Throwable) = mWalletListEvent.postValue(Result.error())
        })
    }

    /**
     * Only a successful response posts here; fail and error just close the loading dialog, so
     * observers get no signal for them.
     */
    val mWalletInfoEvent = MutableLiveData<Event<Wallet>>()
    fun getWalletInfo(xid: String) {
        request(apiService.getWalletInfo(xid), object : RequestCallBack<Entity<Wallet>> {
            override fun onStart() = isShowLoadingDialog(true)

            override fun onSuccess(t: Entity<Wallet>) {
                isShowLoadingDialog(false)
                mWalletInfoEvent.postValue(Event(t.data))
            }

            override fun onFail(msg: String, code: Int) = isShowLoadingDialog(false)

            override fun onError(throwable: Throwable) = isShowLoadingDialog(false)
        })
    }

    /**
     * Follows the wallet list flow: loading first, then the page's list, a message and code on
     * fail, or a bare error.
     */
    val mSessionsListEvent = MutableLiveData<Result<List<Sessions>>>()
    fun getSessionsList(mPage: Int, loadSize: Int) {
        request(apiService.getSessionsList(mPage, loadSize), object : RequestCallBack<Entity<Page<Sessions>>> {
            override fun onSuccess(t: Entity<Page<Sessions>>) = mSessionsListEvent.postValue(Result.success(t.data.list))

            override fun onFail(msg: String, code: Int) = mSessionsListEvent.postValue(Result.fail(msg, code))

            override fun onStart() = mSessionsListEvent.postValue(Result.loading())

            override fun onError(throwable: Throwable) = mSessionsListEvent.postValue(Result.error())
        })

    }

    val mSessionsInfoEvent = MutableLiveData<Event<Sessions>>()
    fun getSessionsInfo(xid: String) {
        request(apiService.getSessionsInfo(xid), object : RequestCallBack<Entity<Sessions>> {
            override fun onStart() = isShowLoadingDialog(true)

            override fun onSuccess(t: Entity<Sessions>) {
                isShowLoadingDialog(false)
                mSessionsInfoEvent.postValue(Event(t.data))
            }

            override fun onFail(msg: String, code: Int) = isShowLoadingDialog(false)

            override fun onError(throwable: Throwable) = isShowLoadingDialog(false)
        })
    }

    val mQRCodeEvent = MutableLiveData<Event<ByteArray>>()
    /**
     * The byte-converting service is rebuilt on every call, with the same base URL and a new
     * OkHttp client from RetrofitUtils.
     */
    fun getQRCode(xid: String) {
        // Separate Retrofit instance that converts the response body to raw bytes
        val apiService =
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ToByteConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitUtils.newOkHttpClient())
                .build()
                .create(BayAreaApiService::class.java)

        // Adding to mCompositeDisposable lets the base view model dispose the request; work runs
        // on the io scheduler and results arrive on the main thread.
        mCompositeDisposable.add(
            apiService.getWalletQRCode(xid)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { isShowLoadingDialog(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally also runs when the subscription is disposed before it finishes, so
                    // the dialog closes even if the screen goes away mid-request.
                    isShowLoadingDialog(false)
                }
                .subscribe({
                    isShowLoadingDialog(false)
                    Log.d("getQRCode", "${it.size}")
                    // Set with value rather than postValue because observeOn has already moved
                    // delivery to the main thread.
                    mQRCodeEvent.value = Event(it)
                }, {
                    isShowLoadingDialog(false)
                })
        )
    }

    val mSessionsQRCodeEvent = MutableLiveData<Event<ByteArray>>()
    fun getSessionsQRCode(xid: String) {
        // Separate Retrofit instance that converts the response body to raw bytes
        val apiService =
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ToByteConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitUtils.newOkHttpClient())
                .build()
                .create(BayAreaApiService::class.java)

        mCompositeDisposable.add(
            apiService.getSessionsQRCode(xid)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { isShowLoadingDialog(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    isShowLoadingDialog(false)
                }
                .subscribe({
                    isShowLoadingDialog(false)
                    Log.d("getQRCode", "${it.size}")
                    mSessionsQRCodeEvent.value = Event(it)
                }, {
                    isShowLoadingDialog(false)
                })
        )
    }
}
