/*
 * Holds the search state that the search screens share and runs the paged search request.
 * searchExhibition sends the page number, page size, extype and word to the find-list endpoint
 * through the base class's request helper. Its callback turns each stage into an Event-wrapped
 * Result on mSearchResult: loading first, then success, fail or error. Observers therefore see a
 * loading state before each outcome.
 */
package com.solvomex.bayareamsg.ui.find.search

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
import com.solvomex.bayareamsg.model.Show

class SearchAllViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Each call creates a new NoRepository.
     */
    override fun getRepo(): NoRepository = NoRepository()
    /**
     * Created once for each view model instance and reused by every search call.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)


    //发现搜索
    val mSearchResult = MutableLiveData<Event<Result<List<Show>>>>()
    /**
     * extype defaults to 20, and the fourth argument is always -1. A null word is passed on
     * unchanged as name.
     */
    fun searchExhibition(pageNo: Int, pageSize: Int, word: String?, extype: Int = 20) {
        request(
            apiService.getFindList(pageNo,pageSize,extype, -1, name = word),
            object : RequestCallBack<Entity<Page<Show>>> {
                override fun onStart() {
                    mSearchResult.value = Event(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Show>>) {
                    // Only the list inside the returned page is published.
                    mSearchResult.value = Event(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mSearchResult.value = Event(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mSearchResult.value = Event(Result.error())
                }

            }
        )
    }

    //搜索关键字
    val mSearchWord = MutableLiveData<Event<String>>()
}
