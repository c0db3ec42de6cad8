/*
 * Loads gym categories and paged gym lists through BayAreaApiService and publishes each request's
 * state as LiveData. getCategory feeds mCategory with plain Result values. search sends every
 * state of one request to one of two Event-wrapped streams, chosen by whether a search word was
 * given. Each request moves through onStart's loading state to exactly one of success, fail or
 * error. mSearchWord holds search text as an Event for observers.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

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
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.Page

class SearchGYMViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    val apiService = RetrofitUtils.createServiceInstance<BayAreaApiService>(BayAreaApiService::class.java)
    val mCategory = MutableLiveData<Result<List<Category>>>()
    val mSearchResult = MutableLiveData<Event<Result<List<GYM>>>>()
    val mExhibitorsListResult = MutableLiveData<Event<Result<List<GYM>>>>()
    val mSearchWord = MutableLiveData<Event<String>>()


    fun getCategory(id: String) {
        request(apiService.getCategory(), object : RequestCallBack<Entity<Page<Category>>> {
            override fun onStart() {
                mCategory.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Category>>) {
                // The category list is taken from the page body's list.
                mCategory.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                // The failure paths use postValue, which queues the update to the main thread.
                // onStart and onSuccess set value directly, which must happen on the main thread.
                mCategory.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mCategory.postValue(Result.error())
            }
        })
    }


    // Without a search word the results go to the plain list, otherwise to the search results
    fun search(pageNo: Int, pageSize: Int, word: String? = null, tagname: String? = null,tagattr: String? = null) {
        // word is sent as the name filter. tagname and tagattr default to null, and both are
        // passed through unchanged.
        request(apiService.getGYMContentList(pageNo, pageSize, tagname = tagname, tagattr = tagattr, name = word), object : RequestCallBack<Entity<Page<GYM>>> {
            override fun onStart() {
                // isNullOrEmpty treats "" like null, so search(1, 20, "") reports to
                // mExhibitorsListResult. Each callback repeats the same test, so all states of one
                // request land on the same stream.
                if (word.isNullOrEmpty()) {
                    mExhibitorsListResult.value = Event(Result.loading())
                } else {
                    mSearchResult.value = Event(Result.loading())
                }
            }

            override fun onSuccess(t: Entity<Page<GYM>>) {
                if (word.isNullOrEmpty()) {
                    mExhibitorsListResult.value = Event(Result.success(t.data.list))
                } else {
                    mSearchResult.value = Event(Result.success(t.data.list))
                }
            }

            override fun onFail(msg: String, code: Int) {
                if (word.isNullOrEmpty()) {
                    mExhibitorsListResult.value = Event(Result.fail(msg, code))
                } else {
                    mSearchResult.value = Event(Result.fail(msg, code))
                }
            }

            override fun onError(throwable: Throwable) {
                if (word.isNullOrEmpty()) {
                    mExhibitorsListResult.value = Event(Result.error())
                } else {
                    mSearchResult.value = Event(Result.error())
                }
            }
        })
    }


    /**
     * No repository is used here; requests go straight through apiService.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }
}
