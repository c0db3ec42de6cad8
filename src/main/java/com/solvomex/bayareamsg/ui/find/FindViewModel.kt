/*
 * Loads the discovery screen's data sets and publishes each one through its own LiveData as a
 * Result. Each fetch method except getCouponVisible sends one BayAreaApiService call through the
 * base class's request helper, with an anonymous RequestCallBack. That callback moves its LiveData
 * from loading to success, fail or error. Fetches share only apiService and write only their own
 * field, so they can be started in any order and observed separately.
 */
package com.solvomex.bayareamsg.ui.find

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.ThemeActivities

class FindViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    companion object {
        /**
         * ALL is passed in the third position of every getFindList call below, and also in the
         * fourth position by getRecommendList.
         */
        const val ALL = -1
        const val SHOW = 1
        const val EXHIBIT = 2
        const val MUSIC = 3

        /**
         * These three equal ALL (-1), so sending any of them sends the same value as ALL.
         */
        const val SPORTS = -1
        const val CULTURE = -1
        const val TRAVEL= -1
    }

    /**
     * Created once per view model and shared by every fetch method.
     */
    public val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java);

    /**
     * Success on mBanner and mFindIcon unwraps t.data.list, so observers get only the list from
     * the Page response.
     */
    public val mBanner = MutableLiveData<Result<List<FindBanner>>>()
    public val mFindIcon = MutableLiveData<Result<List<FindBanner>>>()
    val mCoupon = MutableLiveData<Result<Boolean>>()
    val mTicketList = MutableLiveData<Result<List<Show>>>()
    /**
     * Unlike the other list fields, this one holds the whole Page object rather than only its
     * list.
     */
    val mMusicShowList = MutableLiveData<Result<Page<Show>>>()
    val mExhibitionList = MutableLiveData<Result<List<Show>>>()
    val mActiviceList = MutableLiveData<Result<List<ThemeActivities>>>()

    public  val  mRecommend=MutableLiveData<Result<List<Show>>>()

    /**
     * No repository work is done; every call goes straight through apiService.
     */
    override fun getRepo(): NoRepository=NoRepository();

    /**
     * onStart and onSuccess assign value, which LiveData allows only on the main thread. The
     * failure paths use postValue, which may be called from any thread and delivers on the main
     * thread later.
     */
    public fun getBanner(){
        request(apiService.getFindBanner(),object : RequestCallBack<Entity<Page<FindBanner>>>{
            override fun onStart() {
                mBanner.value=Result.loading()
            }

            override fun onSuccess(t: Entity<Page<FindBanner>>) {
                mBanner.value=Result.success(t.data.list)
            }

            // fail keeps the server message and code for observers.
            override fun onFail(msg: String, code: Int) {
                mBanner.postValue(Result.fail(msg,code))
            }

            // The throwable is dropped; observers only learn that an error occurred.
            override fun onError(throwable: Throwable) {
                mBanner.postValue(Result.error())
            }


        })
    }


    /**
     * Same state sequence as getBanner, but it feeds mFindIcon from getFindIcon.
     */
    public fun getFindIcon(){

        request( apiService.getFindIcon(),object : RequestCallBack<Entity<Page<FindBanner>>>{
            override fun onStart() {
                mFindIcon.value=Result.loading()
            }

            override fun onSuccess(t: Entity<Page<FindBanner>>) {
                mFindIcon.value=Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mFindIcon.postValue(Result.fail(msg,code))
            }

            override fun onError(throwable: Throwable) {
                mFindIcon.postValue(Result.error())
            }


        })
    }

    /**
     * Sets success(true) at once with no request, so observers never see loading here. It must run
     * on the main thread because it assigns value.
     */
    public fun getCouponVisible() {
            mCoupon.value=Result.success(true)
    }

    /**
     * Passes 1 and 5 as the leading arguments, with isRecommend = 1. Only the list part reaches
     * mTicketList.
     */
    public fun getTicketList(){
        request(
            apiService.getDiscountTicketList(1, 5, isRecommend = 1),object : RequestCallBack<Entity<Page<Show>>>{
                override fun onStart() {
                    mTicketList.value=Result.loading()
                }

                override fun onSuccess(t: Entity<Page<Show>>) {
                    mTicketList.value=Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mTicketList.postValue(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    mTicketList.postValue(Result.error())
                }


        })
    }

    /**
     * getFindList gets 1 and 5 in the positions that getRecommendList uses for page and size, then
     * ALL, then 1 (the SHOW value), null, and days = 30.
     */
    public fun getMusicShowList(){
        request(
            apiService.getFindList(
                1, 5, ALL,1,null,
                days = 30 ),object : RequestCallBack<Entity<Page<Show>>>{
                override fun onStart() {
                    mMusicShowList.value=Result.loading()
                }

                // Publishes t.data itself, not t.data.list.
                override fun onSuccess(t: Entity<Page<Show>>) {
                    mMusicShowList.value=Result.success(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    mMusicShowList.postValue(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    mMusicShowList.postValue(Result.error())
                }


        })
    }

    /**
     * Page 1 of 10 with EXHIBIT in the fourth position, narrowed by days = 10 and isHot = 1.
     */
    public fun getExhibitionList(){
        request(
            apiService.getFindList(
                1, 10, ALL,EXHIBIT,null,
                days = 10, isHot = 1 ),object : RequestCallBack<Entity<Page<Show>>>{
                override fun onStart() {
                    mExhibitionList.value=Result.loading()
                }

                override fun onSuccess(t: Entity<Page<Show>>) {
                    mExhibitionList.value=Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mExhibitionList.postValue(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    mExhibitionList.postValue(Result.error())
                }


            })
    }

    /**
     * Passes 1, 10 and isRecommend = 1; only the list is exposed.
     */
    public fun getActiviceList(){
        request(
            apiService.getThemeActivitiesList(1, 10, isRecommend = 1),object : RequestCallBack<Entity<Page<ThemeActivities>>>{
                override fun onStart() {
                    mActiviceList.value=Result.loading()
                }

                override fun onSuccess(t: Entity<Page<ThemeActivities>>) {
                    mActiviceList.value=Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mActiviceList.postValue(Result.fail(msg,code))
                }

                override fun onError(throwable: Throwable) {
                    mActiviceList.postValue(Result.error())
                }


            })
    }

    /**
     * The caller picks page and size, with ALL in both category positions and isrecommend = 1.
     * Each call replaces mRecommend with loading and then with that page's list, so earlier pages
     * are not kept here.
     */
    public  fun getRecommendList(page:Int,size:Int){
        request(
            apiService.getFindList(page, size, ALL,ALL,null,isrecommend = 1),
            object : RequestCallBack<Entity<Page<Show>>> {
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
}
