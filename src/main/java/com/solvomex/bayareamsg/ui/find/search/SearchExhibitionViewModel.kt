/*
 * Runs the exhibition list request and sends each callback state, wrapped in Event, to one of two
 * LiveData streams. A null or empty word goes to mExhibitorsListResult and any other word goes to
 * mSearchResult, so one screen can observe a plain list and search results from the same method
 * without mixing them. Loading, success, fail and error are all sent as Result values.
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

class SearchExhibitionViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    val apiService : BayAreaApiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    val mSearchResult : MutableLiveData<Event<Result<List<Show>>>> = MutableLiveData()
    val mExhibitorsListResult : MutableLiveData<Event<Result<List<Show>>>> = MutableLiveData()
    val mSearchWord : MutableLiveData<Event<String>> = MutableLiveData()
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * 搜索展演
     */
    fun searchExhibition(pageNo : Int,pageSize : Int, word : String?){
        // Apart from paging, the word is the only argument the caller controls; every other filter
        // argument is fixed here.
        request(apiService.getFindList(pageNo,pageSize,-1,2,null,null,word,null,0,0,10),object : RequestCallBack<Entity<Page<Show>>>{
            override fun onStart() {
                // Each callback tests the word captured when the request started, so all states of
                // one request go to the same stream.
                word.isNullOrEmpty().let {
                    if(it){mExhibitorsListResult.value = Event(Result.loading())}else{mSearchResult.value = Event(Result.loading())}
                }
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                word.isNullOrEmpty().let {
                    // Only the page's item list is published, and the rest of the page object is
                    // dropped.
                    if(it){mExhibitorsListResult.value = Event(Result.success(t.data.list))}else{mSearchResult.value = Event(Result.success(t.data.list))}
                }
            }

            override fun onFail(msg: String, code: Int) {
                word.isNullOrEmpty().let {
                    if(it){mExhibitorsListResult.value = Event(Result.fail(msg,code))}else{mSearchResult.value = Event(Result.fail(msg,code))}
                }
            }

            override fun onError(throwable: Throwable) {
                word.isNullOrEmpty().let {
                    // An error carries no message or code, unlike onFail.
                    if(it){mExhibitorsListResult.value = Event(Result.error())}else{mSearchResult.value = Event(Result.error())}
                }
            }
        })
    }


}
