/*
 * Loads subject, media, article and comment data and sends follow, like, collect and comment
 * actions, turning each server reply into LiveData values for the UI to observe. Each public
 * method makes one request through the base-class request helper with an anonymous
 * RequestCallBack, and its four callbacks (onStart, onSuccess, onFail, onError) decide which field
 * changes. List and info loaders push Result.loading, success, fail or error into a Result-typed
 * field. Detail and action methods instead toggle the shared loading dialog and emit an Event only
 * on success, so a failure leaves their LiveData untouched. Follow, like and collect use an
 * integer flag where 0 means "not done yet" to choose what to send.
 */
package com.solvomex.bayareamsg.ui.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.model.CancelCollectAction
import com.solvomex.bayareamsg.model.CollectAction
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Media
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Subject
import com.solvomex.bayareamsg.model.Topic
import com.solvomex.bayareamsg.ui.UserActionViewModel

/**
 * Relies on apiService, request, isShowLoadingDialog, userAction and getApplication, none of which
 * are declared in this class.
 */
class ContentViewModel(application: Application) : UserActionViewModel(application) {
    /**
     * Set only when getSubjectDetail succeeds; the dialog is hidden before the post, and observers
     * get no value on failure or error.
     */
    val mSubjectDetail = MutableLiveData<Event<Subject<Topic>>>()

    /**
     * 获取专题列表
     */
    val mSubjectList = MutableLiveData<Result<List<Content>>>()

    /**
     * 获取自媒体信息返回值
     */
    val mMediaInfodData = MutableLiveData<Result<Media>>()

    /**
     * 获取文章返回
     */
    val mContent = MutableLiveData<Event<Content>>()


    /**
     * 获取评论返回
     */
    val mCommentList = MutableLiveData<Result<Page<Comment>>>()

    /**
     * 提交评论返回
     */
    val mComment = MutableLiveData<Event<Boolean>>()

    /**
     * 关注 true 成功 false 取消
     */
    val mFocus = MutableLiveData<Event<Boolean>>()

    /**
     * 点赞 true 成功
     */
    val mVote = MutableLiveData<Event<Boolean>>()

    /**
     * 收藏
     */
    val mCollectAction = MutableLiveData<Event<Boolean>>()

    /**
     * 关注自媒体内容列表
     */
    val mMedia = MutableLiveData<Result<List<Content>>>()

    fun getSubjectDetail(zxid: String) {
        request(apiService.subjectDetail(zxid),
            object : RequestCallBack<Entity<Subject<Topic>>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<Subject<Topic>>) {
                    isShowLoadingDialog(false)
                    // t.data is wrapped as is, so whatever the server put in data reaches the
                    // observer unchecked.
                    mSubjectDetail.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }

    /**
     * current and size go to the server unchanged; the caller advances current to page through
     * results.
     */
    fun getSubjectList(mediapk: String, current: Int, size: Int) {
        request(apiService.subjectList(mediapk, current, size),
            object : RequestCallBack<Entity<Page<Content>>> {
                override fun onStart() {
                    // setValue must run on the main thread, so this callback is expected there,
                    // and observers see loading before any reply.
                    mSubjectList.setValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Content>>) {
                    // Only the page's list is kept; the Page's other fields are dropped, so for
                    // current=2, size=10 observers get up to ten items and must track page
                    // position themselves.
                    mSubjectList.setValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    // postValue hands the value to the main thread later, and if several posts
                    // land before it runs, only the last one is delivered.
                    mSubjectList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    // Result.error() carries no detail from the throwable.
                    mSubjectList.postValue(Result.error())
                }
            })
    }

    /**
     * 获取自媒体信息
     */
    fun getMediaInfo(mediapk: String) {
        // Same Result pattern as the subject list, but the whole Media object is published.
        request(
            apiService.getMediaInfo(mediapk),
            object : RequestCallBack<Entity<Media>> {
                override fun onStart() {
                    mMediaInfodData.setValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Media>) {
                    // setValue here and postValue in the failure callbacks both end up on the main
                    // thread, in different ways.
                    mMediaInfodData.setValue(Result.success(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    mMediaInfodData.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mMediaInfodData.postValue(Result.error())
                }
            })
    }

    /**
     *获取文章详情数据
     */
    fun getContent(zxid: String) {
        // Works like getSubjectDetail: loading dialog around the call and an Event only on
        // success.
        request(
            apiService.getContent(zxid),
            object : RequestCallBack<Entity<Content>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<Content>) {
                    isShowLoadingDialog(false)
                    // On failure or error only the dialog is hidden, so a screen waiting on
                    // mContent gets no signal.
                    mContent.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }

    /**
     * Argument order is current, size, id, unlike getSubjectList, where the key comes first.
     */
    fun getCommentList(current: Int, size: Int, id: String) {
        request(apiService.getCommentList(current, size, id),
            object : RequestCallBack<Entity<Page<Comment>>> {
                override fun onStart() {
                    mCommentList.setValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Comment>>) {
                    LogUtils.d("initCommentData", "onSuccess")
                    // Unlike the subject and media lists, the whole Page is published, so
                    // observers also get the page's other fields.
                    mCommentList.setValue(Result.success(t.data))

                }

                override fun onFail(msg: String, code: Int) {
                    mCommentList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mCommentList.postValue(Result.error())
                }
            })
    }

    /**
     * 提交评论
     */
    fun comment(
        id: String,
        title: String,
        commentText: String,
        type: Int = 2
    ) {
        // The four arguments go into Comment in the order id, title, commentText, type; callers
        // that omit type get 2.
        request(apiService.comment(Comment(id, title, commentText, type)),
            object : RequestCallBack<Entity<String>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    // The success toast says the comment awaits review, so the UI should not
                    // expect it in the next getCommentList result.
                    ToastUtils.showToast(getApplication(), "评论成功,等待审核")
                    // After the Event, the comment is also reported through userAction with code
                    // 110 and the same id.
                    mComment.postValue(Event(true))
                    // 110: 评论行为埋点
                    userAction(110, id)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    // The server's message is shown as is; no Event is posted, so mComment only
                    // ever carries true.
                    ToastUtils.showToast(getApplication(), msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    // Network or parse errors get a generic toast instead of the throwable's text.
                    ToastUtils.showToast(getApplication(), "评论失败")
                }
            })
    }

    /**
     * isfocus 为 0 时关注，否则取消关注（类型 5）
     */
    fun focus(isfocus: Int, id: String) {
        // Any non-zero value, such as 1 or -1, takes the unfollow branch, so callers pass the
        // current follow state, not the desired one.
        if (isfocus == 0) {
            // Type 5 is used here and in the cancel request below, so the two must stay in step.
            request(apiService.collect(CollectAction(5, id)),
                object : RequestCallBack<Entity<String>> {
                    override fun onStart() {
                        isShowLoadingDialog(true)
                    }

                    override fun onSuccess(t: Entity<String>) {
                        isShowLoadingDialog(false)
                        // true means "now followed"; userAction 106 is sent only on this branch,
                        // not on unfollow.
                        mFocus.postValue(Event(true))
                        ToastUtils.showToast(getApplication(), "关注成功")
                        // 106: 关注行为埋点
                        userAction(106, id)
                    }

                    // Failures post no Event and show no toast, so the UI's follow state stays as
                    // it was.
                    override fun onFail(msg: String, code: Int) {
                        isShowLoadingDialog(false)
                    }

                    override fun onError(throwable: Throwable) {
                        isShowLoadingDialog(false)
                    }
                })
        } else {
            // cancelCollect takes a list of ids; here it always holds the one id given.
            request(apiService.cancelCollect(
                CancelCollectAction(
                    5,
                    listOf(id)
                )
            ),
                object : RequestCallBack<Entity<String>> {
                    override fun onStart() {
                        isShowLoadingDialog(true)
                    }

                    override fun onSuccess(t: Entity<String>) {
                        isShowLoadingDialog(false)
                        // false means "unfollowed", not failure; failures post nothing.
                        mFocus.postValue(Event(false))
                        ToastUtils.showToast(getApplication(), "取消关注成功")
                    }

                    override fun onFail(msg: String, code: Int) {
                        isShowLoadingDialog(false)
                    }

                    override fun onError(throwable: Throwable) {
                        isShowLoadingDialog(false)
                    }
                })
        }

    }

    /**
     * isVote 传入当前点赞状态
     * action 埋点行为
     */
    fun like(isVote: Int, id: String, action: Int) {
        // Any non-zero isVote counts as already liked; there is no unlike request.
        if (isVote == 0) {
            // 9: 点赞类型
            request(apiService.collect(CollectAction(9, id)),
                object : RequestCallBack<Entity<String>> {
                    override fun onStart() {
                        isShowLoadingDialog(true)
                    }

                    override fun onSuccess(t: Entity<String>) {
                        isShowLoadingDialog(false)
                        mVote.postValue(Event(true))
                        ToastUtils.showToast(getApplication(), "点赞成功")

                        // The tracking code comes from the caller, so different screens can log
                        // likes under different codes.
                        userAction(action, id)
                    }

                    override fun onFail(msg: String, code: Int) {
                        isShowLoadingDialog(false)
                    }

                    override fun onError(throwable: Throwable) {
                        isShowLoadingDialog(false)
                    }
                })
        } else {
            // No request is made and mVote is not updated, so the UI state does not change.
            ToastUtils.showToast(getApplication(), "您已经赞过了～")
        }
    }

    /**
     * iscollect 为 0 时收藏，否则取消收藏（类型 3）
     */
    fun collect(iscollect: Int, id: String) {
        // Mirrors focus with type 3, but neither branch calls userAction.
        if (iscollect == 0) {
            request(apiService.collect(CollectAction(3, id)),
                object : RequestCallBack<Entity<String>> {
                    override fun onStart() {
                        isShowLoadingDialog(true)
                    }

                    override fun onSuccess(t: Entity<String>) {
                        isShowLoadingDialog(false)
                        // true marks "now collected"; the cancel branch posts false, and failures
                        // post nothing.
                        mCollectAction.postValue(Event(true))
                        ToastUtils.showToast(getApplication(), "收藏成功")
                    }

                    override fun onFail(msg: String, code: Int) {
                        isShowLoadingDialog(false)
                    }

                    override fun onError(throwable: Throwable) {
                        isShowLoadingDialog(false)
                    }
                })
        } else {
            // Same list-of-one form as the unfollow request, with type 3 on both sides.
            request(
                apiService.cancelCollect(
                    CancelCollectAction(
                        3,
                        listOf(id)
                    )
                ),
                object : RequestCallBack<Entity<String>> {
                    override fun onStart() {
                        isShowLoadingDialog(true)
                    }

                    override fun onSuccess(t: Entity<String>) {
                        isShowLoadingDialog(false)
                        mCollectAction.postValue(Event(false))
                        ToastUtils.showToast(getApplication(), "取消收藏成功")
                    }

                    override fun onFail(msg: String, code: Int) {
                        isShowLoadingDialog(false)
                    }

                    override fun onError(throwable: Throwable) {
                        isShowLoadingDialog(false)
                    }
                })
        }

    }

    /**
     * 获取关注自媒体内容列表数据
     */
    fun getContentDetailList(mediapk: String, zxtype: Int, current: Int, size: Int) {
        // zxtype is sent as a String, and mediapk and zxtype are passed by name while current and
        // size are passed by position.
        request(
            apiService.getContentDetailList(current, size, mediapk = mediapk, zxtype = zxtype.toString()),
            object : RequestCallBack<Entity<Page<Content>>> {
                override fun onStart() {
                    mMedia.setValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Content>>) {
                    // Like getSubjectList, only the page's list reaches observers; paging is left
                    // to the caller.
                    mMedia.setValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    // The server message and code go out unchanged, so observers can handle
                    // specific codes themselves.
                    mMedia.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mMedia.postValue(Result.error())
                }
            })
    }
}
