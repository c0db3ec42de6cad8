/*
 * Fetches category, content-list and banner pages through the inherited apiService and request
 * helper, and publishes each outcome as a loading, success, fail or error Result on its own
 * LiveData for the screen to observe. Follow and like actions change the passed Content object in
 * place once the server accepts them, record the list position on it, and post it wrapped in an
 * Event so the observer can refresh that one row. In those actions the loading dialog is switched
 * on in onStart and off in each of the other three callbacks.
 */
package com.solvomex.bayareamsg.ui.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.model.CancelCollectAction
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.CollectAction
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.ui.UserActionViewModel

class HomeViewModel(application: Application) : UserActionViewModel(application) {
    /**
     * Each list LiveData holds the latest Result; a new request first replaces it with loading, so
     * observers see loading before the data or the failure.
     */
    val mCategory = MutableLiveData<Result<List<Category>>>()
    val mMedia = MutableLiveData<Result<List<Content>>>()
    val mBanner = MutableLiveData<Result<List<Content>>>()
    val mLikeStateChanged = MutableLiveData<Event<Content>>()
    val mMediaChanged = MutableLiveData<Event<Content>>()

    fun getCategory() {
        request(apiService.getCategory(), object : RequestCallBack<Entity<Page<Category>>> {
            override fun onStart() {
                mCategory.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Category>>) {
                // Only the list inside the returned Page reaches observers; no other field of the
                // Page is forwarded.
                mCategory.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                // onStart and onSuccess assign value directly, which LiveData only allows on the
                // main thread, while the failure paths use postValue, which may be called from any
                // thread and is delivered later.
                mCategory.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mCategory.postValue(Result.error())
            }
        })
    }

    /**
     * current and size are passed straight through and the two other filters are always null, so
     * between calls only the paging, channel and zxtype vary.
     */
    fun getNewsList(channel: String, current: Int, size: Int, zxtype: String? = null) {
        request(apiService.getContentDetailList(current, size, channel,
                null, null, zxtype), object : RequestCallBack<Entity<Page<Content>>> {
            override fun onStart() {
                mMedia.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Content>>) {
                mMedia.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mMedia.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mMedia.postValue(Result.error())
            }
        })
    }

    fun focus(data: Content, position: Int) {
        // Zero means not followed and starts a follow; any other value is treated as followed and
        // cancels it, so repeated calls toggle the state.
        if (data.isfocus == 0) {
            request(apiService.collect(CollectAction(5, data.mediapk)), object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    data.isfocus = 1
                    // The position is stored on the item so the observer of mMediaChanged can
                    // update just that row.
                    data.postion = position
                    mMediaChanged.postValue(Event(data))
                    // The user action is recorded only for a new follow; the cancel branch below
                    // records none.
                    userAction(106, data.id)
                    ToastUtils.showToast(getApplication(), "关注成功")
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
        } else {
            // cancelCollect takes a list of keys, so the single mediapk is wrapped in a
            // one-element list.
            request(apiService.cancelCollect(CancelCollectAction(5, listOf<String>(data.mediapk))), object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    data.isfocus = 0
                    data.postion = position
                    mMediaChanged.postValue(Event(data))
                    ToastUtils.showToast(getApplication(),"取消关注成功")
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
        }
    }


    fun like(data: Content, position: Int) {
        // Liking is one-way: a nonzero isvote makes no request and only shows a toast.
        if (data.isvote == 0) {
            request(apiService.collect(CollectAction(9, data.id)), object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    data.isvote = 1
                    data.postion = position
                    // The count is bumped locally instead of being fetched again, e.g. 12 becomes
                    // 13, so the row shows the new total at once.
                    data.votenum = data.votenum + 1
                    mLikeStateChanged.postValue(Event(data))
                    ToastUtils.showToast(getApplication(), "点赞成功")
                    userAction(104, data.id)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
        } else {
            ToastUtils.showToast(getApplication(),"您已经赞过了～");
        }
    }

    /**
     * Follows the same pattern as getNewsList but fills mBanner, so banner and list requests each
     * keep their own state.
     */
    fun getBanner(channel: String, page: Int, pagesize: Int) {
        request(apiService.getBanner(channel, page, pagesize), object : RequestCallBack<Entity<Page<Content>>> {
            override fun onStart() {
                mBanner.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Content>>) {
                mBanner.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mBanner.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mBanner.postValue(Result.error())
            }
        })
    }
}
