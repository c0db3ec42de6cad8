/*
 * Requests the type-1 find banners and publishes each request state as a Result in mSplashAdvert.
 * The callback moves this LiveData through loading, success, fail or error.
 */
package com.solvomex.bayareamsg.ui.splash

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Page

/**
 * <pre>
 *     package name: com.solvomex.bayareamsg.ui.splash
 *     describe    : splash
 * </pre>
 */
class SplashViewModel(application: Application): BaseViewModel<NoRepository>(application) {

    /**
     * The Retrofit service is created once per ViewModel instance.
     */
    private val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    override fun getRepo(): NoRepository = NoRepository()

    fun splashAdvert() {
        request(apiService.getFindBanner(type = 1), object: RequestCallBack<Entity<Page<FindBanner>>> {
            override fun onStart() {
                // Setting value directly requires the main thread; the fail and error paths use
                // postValue instead, which accepts any thread.
                mSplashAdvert.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<FindBanner>>) {
                // Only the list inside the page is published; the other page fields are dropped.
                mSplashAdvert.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mSplashAdvert.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mSplashAdvert.postValue(Result.error())
            }
        })
    }

    /**
     * Observers receive one Result per callback, starting with loading.
     */
    val mSplashAdvert = MutableLiveData<Result<List<FindBanner>>>()
}
