/*
 * Fetches one page of shows through the inherited request helper, passing the caller's page index
 * and size plus a fixed string argument. It publishes each stage of the call on mMusicList as a
 * Result: loading at start, then the show list, a failure message and code, or an error.
 */
package com.solvomex.bayareamsg.ui.find.music

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.UserActionViewModel

class MusicViewModel(application: Application) : UserActionViewModel(application) {

    /**
     * Holds the latest Result state; observers see loading first, then exactly one outcome per
     * request.
     */
    val mMusicList = MutableLiveData<Result<List<Show>>>()

    fun getMusicList(current: Int, size: Int) {
        request(
            apiService.getDiscountTicketList(current, size, "30"),
            object : RequestCallBack<Entity<Page<Show>>> {
                override fun onStart() {
                    mMusicList.value = Result.loading()
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<Page<Show>>) {
                    // Only the page's inner list is passed on; other fields of Page are not
                    // exposed.
                    mMusicList.value = Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    // postValue queues the update onto the main thread, unlike the direct value
                    // assignments in onStart and onSuccess.
                    mMusicList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mMusicList.postValue(Result.error())
                }
            })

    }
}
