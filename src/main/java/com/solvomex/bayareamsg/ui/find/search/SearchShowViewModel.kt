/*
 * Requests one page of the find list and publishes its loading, success, failure or error state as
 * Event-wrapped Results. A null or empty word routes every state to mExhibitorsListResult, and any
 * other word routes them to mSearchResult. Because each callback repeats the same check, a
 * request's loading and final states always reach the same LiveData. Success publishes only the
 * page's list field.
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

class SearchShowViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Built once per ViewModel and reused by every request.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mSearchResult = MutableLiveData<Event<Result<List<Show>>>>()
    val mExhibitorsListResult = MutableLiveData<Event<Result<List<Show>>>>()


    val mSearchWord = MutableLiveData<Event<String>>()

    override fun getRepo(): NoRepository {
         return NoRepository()
    }

    /**
     * extype defaults to -1 and topictype defaults to 10. The fourth and fifth positional
     * arguments are always -1 and null.
     */
    fun searchExhibition(pageNo:Int, pageSize:Int,word:String?,extype:Int=-1,topictype:Int=10) {
        request(apiService.getFindList(pageNo,pageSize,extype,-1,null,name = word
            ,topictype = topictype),object :RequestCallBack<Entity<Page<Show>>>{

            override fun onStart() {
                // The routing depends only on the word captured for this request, so results from
                // different calls can reach different LiveData.
                if(word.isNullOrEmpty()){
                    mExhibitorsListResult.value = Event(Result.loading())
                }else{
                    mSearchResult.value = Event(Result.loading())
                }
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                if(word.isNullOrEmpty()){
                    mExhibitorsListResult.value = Event(Result.success(t.data.list))
                }else{
                    mSearchResult.value = Event(Result.success(t.data.list))
                }
            }

            override fun onFail(msg: String, code: Int) {
                if(word.isNullOrEmpty()){
                    mExhibitorsListResult.value = Event(Result.fail(msg,code))
                }else{
                    mSearchResult.value = Event(Result.fail(msg,code))
                }
            }

            override fun onError(throwable: Throwable) {
                if(word.isNullOrEmpty()){
                    mExhibitorsListResult.value = Event(Result.error())
                }else{
                    mSearchResult.value = Event(Result.error())
                }
            }

        })
    }


}
