/*
 * Runs paged gym searches against BayAreaApiService and publishes their progress as Event-wrapped
 * Results. search passes the API call and a callback to the base class's request, and each
 * callback stage writes loading, success with the page's list, fail with message and code, or
 * error into mSearchResult. mSearchWord carries search words to observers; this class only holds
 * it.
 */
package com.solvomex.bayareamsg.ui.map.search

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
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.GYM

class SearchMapViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    // 网络请求接口
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    // 搜索结果
    val mSearchResult = MutableLiveData<Event<Result<List<GYM>>>>()

    /**
     * 搜索
     */
    fun search(pageNo:Int,pageSize:Int,word:String?, extype: Int= -1) {
        // The word goes to the API as name and may be null, and extype is passed through
        // unchanged.
        request(
            apiService.getGYMContentList(pageNo,pageSize,extype,name = word),
            object : RequestCallBack<Entity<Page<GYM>>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onStart() {
                    mSearchResult.value = Event(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<GYM>>) {
                    // Only the list inside the response's Page is published; any other page fields
                    // are dropped.
                    mSearchResult.value = Event(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mSearchResult.value = Event(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    mSearchResult.value = Event(Result.error())
                }
            })
    }

    // 搜索词
    val mSearchWord = MutableLiveData<Event<String>>()

    override fun getRepo(): NoRepository = NoRepository()


}
