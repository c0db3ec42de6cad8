/*
 * Holds three LiveData streams that network calls fill through the inherited request helper: gym
 * categories, one Show's detail, and a page of Shows. Each call wraps its outcome in a Result. The
 * two list calls emit loading first, while the detail call toggles the loading dialog instead.
 * Screens observe the public LiveData fields rather than receiving return values.
 */
package com.solvomex.bayareamsg.ui.map

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show

class MapViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {


    /**
     * A single service instance is created per ViewModel and shared by all three requests.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mGYMCategoryList = MutableLiveData<Result<MutableList<GYMCategory>>>()
    val mContent = MutableLiveData<Result<Show>>()

    val mRecommend = MutableLiveData<Result<List<Show>>>()


    override fun getRepo(): NoRepository = NoRepository()

    fun getGYMCategory() {
        // The paging is fixed at page 1 with 15 items, since this method takes no paging
        // arguments.
        request(apiService.getGYMCategoryList(1, 15),
            object : RequestCallBack<Entity<Page<GYMCategory>>> {
                override fun onStart() {
                    mGYMCategoryList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<GYMCategory>>) {
                    // Loading and success are set with value, which must run on the main thread,
                    // while fail and error use postValue, which can be called from any thread and
                    // is applied later.
                    mGYMCategoryList.value = Result.success(t.data.list.toMutableList())
                }

                override fun onFail(msg: String, code: Int) {
                    mGYMCategoryList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mGYMCategoryList.postValue(Result.error())
                }
            })
    }


    /**
     * Fetches the detail for xid. This call emits no loading Result; every terminal callback hides
     * the dialog before it publishes, so the dialog shown in onStart is always dismissed.
     */
    fun getContent(xid: String) {
        request(apiService.getFindDetail(xid), object : RequestCallBack<Entity<Show>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                mContent.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.error())
            }

        })
    }


    /**
     * Passes page and size straight through. Each success replaces mRecommend with only that
     * page's list, for example page 2 of size 10 yields items 11 to 20, so a caller that appends
     * pages must keep the earlier items itself.
     */
    fun getRecommendList(page: Int, size: Int) {


        request(apiService.getFindList(page, size), object : RequestCallBack<Entity<Page<Show>>> {
            override fun onStart() {
                mRecommend.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                mRecommend.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mRecommend.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mRecommend.postValue(Result.error())
            }

        })
    }


    companion object {
        const val EXHIBITION = 10
        const val SHOW = 20
        const val SPORTS = 30
    }
}
