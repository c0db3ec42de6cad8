/*
 * Runs a paged keyword search through the API service and publishes its progress as LiveData for
 * the screen to observe. searchGoods hands the call and a callback to the base class's request,
 * and the callback then sets mSearchGoodsResult to loading and later to success, fail or error.
 * Each state is wrapped in a new Event. mSearchWord is a separate channel for a search term, and
 * nothing in this file sets it.
 */
package com.solvomex.bayareamsg.ui.search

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
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Page

class SearchViewModel(application: Application) : BaseViewModel<NoRepository>(application) {


    /**
     * One service instance is created per view model and reused by every search.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * On success only the page's list is published, and any other fields of the Page are dropped.
     */
    val mSearchGoodsResult: MutableLiveData<Event<Result<List<Content>>>> = MutableLiveData<Event<Result<List<Content>>>>()

    //开始搜索
    val mSearchWord = MutableLiveData<Event<String>>()


    /**
     * The caller passes pageNo, pageSize, word, but the API receives them reordered as word,
     * pageNo, pageSize.
     */
    fun searchGoods(pageNo: Int, pageSize: Int, word: String) {
        request(apiService.searchGoods(word, pageNo, pageSize), object : RequestCallBack<Entity<Page<Content>>> {
            override fun onStart() {
                mSearchGoodsResult.value = Event(Result.loading())
            }

            override fun onSuccess(t: Entity<Page<Content>>) {
                mSearchGoodsResult.value = Event(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mSearchGoodsResult.value = Event(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mSearchGoodsResult.value = Event(Result.error())
            }

        })
    }

}
