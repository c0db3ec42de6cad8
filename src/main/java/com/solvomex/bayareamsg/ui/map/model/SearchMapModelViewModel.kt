/*
 * Backs a map search screen. search sends a paged query through the Retrofit service and turns
 * each callback stage into a new Event in mSearchResult: loading first, then success, fail or
 * error. The category lists are built in memory and published straight to mCategory and
 * mSecondCategory, with no network call.
 */
package com.solvomex.bayareamsg.ui.map.model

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
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show

class SearchMapModelViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {
    /**
     * Created once per ViewModel instance, when the instance is constructed, and reused by every
     * search call.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    val mSearchResult = MutableLiveData<Event<Result<List<Show>>>>()
    val mSearchWord = MutableLiveData<Event<String>>()

    /**
     * extype is -1 when the caller gives no type. pageNo and pageSize go straight into the query,
     * and word may be null.
     */
    fun search(pageNo:Int,pageSize:Int, word: String?, extype: Int = -1) {
        request(apiService.getFindList(pageNo, pageSize, extype,0,null,null,word), object : RequestCallBack<Entity<Page<Show>>> {
            override fun onStart() {
                mSearchResult.value = Event(Result.loading())
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                // Only the list inside the returned page is published, so the page's other fields
                // are not passed on.
                mSearchResult.value = Event(Result.success(t.data.list))

            }

            override fun onFail(msg: String, code: Int) {
                mSearchResult.value = Event(Result.fail(msg, code))

            }

            override fun onError(throwable: Throwable) {
                // The throwable is not passed on, so observers get an error result with no message
                // or code from it.
                mSearchResult.value = Event(Result.error())
            }

        })
    }

    /**
     * This screen has no data source, so it gets a plain NoRepository.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    val mCategory = MutableLiveData<Result<List<Category>>>()
    val mSecondCategory = MutableLiveData<Result<List<Category>>>()

    /**
     * Publishes four fixed entries at once. Only the first is created checked, so the first
     * top-level tab starts selected.
     */
    fun getCategory() {
        val list = ArrayList<Category>()
        list.add(Category("全部",1,1,true))
        list.add(Category("体育运动",1,1,false))
        list.add(Category("文化艺术",1,1,false))
        list.add(Category("旅游观光",1,1,false))
        mCategory.value = Result.success(list)
    }

    /**
     * Publishes six fixed entries, none of them checked, so no sub-tab starts selected.
     */
    fun getSecondCategory(zxtype: Int) {
        val list = ArrayList<Category>()
        list.add(Category("全部",1,1,false))
        list.add(Category("球类运动",1,1,false))
        list.add(Category("水上运动",1,1,false))
        list.add(Category("休闲运动",1,1,false))
        list.add(Category("健身中心",1,1,false))
        list.add(Category("武术格斗",1,1,false))
        mSecondCategory.value = Result.success(list)
    }

}
