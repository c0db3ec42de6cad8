/*
 * Repository-free view model for the web screen that exposes the app's Retrofit API service and a
 * LiveData for one-shot user-info events.
 */
package com.solvomex.bayareamsg.ui.webview

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.UserInfo

class WebViewModel(application: Application) : BaseViewModel<NoRepository>(application) {


    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Because this is a getter, createServiceInstance runs on every access rather than once per
     * view model.
     */
    val apiService: BayAreaApiService
        get() = RetrofitUtils.createServiceInstance(
            BayAreaApiService::class.java
        )
    val mUserInfoEvent =
        MutableLiveData<Event<UserInfo>>()
}
