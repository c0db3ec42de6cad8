/*
 * Loads the practice screen's data through BayAreaApiService and publishes each result in its own
 * MutableLiveData for the UI to observe. Each public loader sends one request through
 * BaseViewModel.request with a RequestCallBack. The callback writes loading on start, then either
 * success with the payload, fail with message and code, or error. The loaders share no state, so
 * they can be called in any order or repeatedly, each overwriting only its own LiveData. For paged
 * endpoints only the list inside the returned Page is published.
 */
package com.solvomex.bayareamsg.ui.practice

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.DepInfo
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Pracaddr

/*
 * Describe：实践视图的数据处理
 */
class PracticeViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * The service instance is created once per view model and shared by all loaders.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    val mBanner = MutableLiveData<Result<List<Content>>>()//轮播的数据
    /**
     * The LiveData fields hold Result wrappers, so observers see loading, success, fail and error
     * states rather than raw data.
     */
    val mDepInfo = MutableLiveData<Result<DepInfo>>()
    val mMovableList = MutableLiveData<Result<List<Movable>>>()//好玩的活动列表
    val mBillBoardList = MutableLiveData<Result<List<Movable>>>()//活动排行榜
    val mIngList = MutableLiveData<Result<List<Pracaddr>>>()

    /**
     * The base class asks for a repository, and a fresh NoRepository is returned because this
     * model calls apiService directly.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    fun getDep(){
        this.request(apiService.getDepInfo(),object : RequestCallBack<Entity<DepInfo>>{
            // onFinally only defers to the base behaviour, and the other loaders do the same.
            override fun onFinally() {
                super.onFinally()
            }
            override fun onStart() {
                // onStart and onSuccess write with value, which must run on the main thread, while
                // the failure paths use postValue, which queues the write to the main thread from
                // any thread.
                mDepInfo.value = Result.loading()
            }

            override fun onSuccess(t: Entity<DepInfo>) {
                // Publishes t.data as is, without a null check.
                mDepInfo.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                mDepInfo.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mDepInfo.postValue(Result.error())
            }
        })
    }

    fun getMovableList(){
        // The arguments are fixed at 1 and 4, so repeated calls fetch the same slice instead of
        // paging.
        this.request(apiService.getFunnyMovableList(1,4),object : RequestCallBack<Entity<Page<Movable>>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onStart() {
                mMovableList.value = Result.loading()
            }
            override fun onSuccess(t: Entity<Page<Movable>>) {
                // The Page wrapper is dropped and only its list reaches observers.
                mMovableList.value = Result.success(t.data.list)
            }
            override fun onFail(msg: String, code: Int) {
                mMovableList.postValue(Result.fail(msg, code))
            }
            override fun onError(throwable: Throwable) {
                mMovableList.postValue(Result.error())
            }
        })
    }
    fun getBillBoardList(){
        // Same flow as getMovableList, but with fixed arguments 1 and 3 and results written to
        // mBillBoardList.
        this.request(apiService.getBillBoardList(1,3),object : RequestCallBack<Entity<Page<Movable>>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onStart() {
                mBillBoardList.value = Result.loading()
            }
            override fun onSuccess(t: Entity<Page<Movable>>) {
                mBillBoardList.value = Result.success(t.data.list)
            }
            override fun onFail(msg: String, code: Int) {
                mBillBoardList.postValue(Result.fail(msg, code))
            }
            override fun onError(throwable: Throwable) {
                mBillBoardList.postValue(Result.error())
            }
        })
    }

    fun getIngList(current:Int){
        // Only this loader takes its first argument from the caller, so successive calls can ask
        // for different pages; each success replaces mIngList rather than appending.
        this.request(apiService.getIngList(current,3),object : RequestCallBack<Entity<Page<Pracaddr>>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onStart() {
                mIngList.value = Result.loading()
            }
            override fun onSuccess(t: Entity<Page<Pracaddr>>) {
                mIngList.value = Result.success(t.data.list)
            }
            override fun onFail(msg: String, code: Int) {
                mIngList.postValue(Result.fail(msg, code))
            }
            override fun onError(throwable: Throwable) {
                mIngList.postValue(Result.error())
            }
        })
    }

}
