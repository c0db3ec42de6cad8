/*
 * Shows a paged list of courses with pull-to-refresh, load-more and an error or empty state, and
 * lets the user cancel a course sign-up through a confirmation dialog. Every fetch calls
 * mViewModel.getCourseList with mPage and loadSize. One observer on mCourseListEvent routes each
 * result: the list is replaced when mPage equals initPage, and appended otherwise. Refresh, error
 * retry, onRestart and a successful cancellation all reset mPage before they fetch again.
 */
package com.solvomex.bayareamsg.ui.myservice.course

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Course
import com.solvomex.bayareamsg.widget.CancelSignUpDialog
import com.solvomex.bayareamsg.widget.RPToolbar

class CourseActivity : BaseActivity<CourseViewModel, ViewDataBinding>() {

    override val mViewModel: CourseViewModel by viewModels()

    private var mAdapter: CourseListAdapter? = null

    private val initPage = 1
    /**
     * Next page to request; after page 1 loads it becomes 2, so the load-more listener asks for
     * page 2.
     */
    private var mPage = initPage
    private val loadSize = 20
    private var mCancelSignUpDialog: CancelSignUpDialog? = null
    // 当前待取消报名的课程
    private var mCancelCourse: Course? = null

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_movable
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {

        val toolbar =  findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle(R.string.course)


        initRecyclerView()
    }

    override fun onRestart() {
        super.onRestart()
        // Resets to the first page so that, on returning to this screen, the observer replaces the
        // whole list instead of appending to it.
        mPage = 1
        mViewModel.getCourseList(mPage, loadSize)
    }

    /**
     *  初始化列表
     */
    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)


        mViewModel.getCourseList(mPage, loadSize)

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                mViewModel.getCourseList(mPage, loadSize)
            }
        }

        findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            mViewModel.getCourseList(mPage, loadSize)
        }


        //获取课程列表数据
        mViewModel.mCourseListEvent.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // mPage is raised after each non-empty success, so a response arrives with
                    // mPage equal to initPage only after a reset or before anything has loaded.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }

                Status.FAIL -> {
                    showLoadErrorView()
                }

                Status.ERROR -> {
                    showLoadErrorView()
                }

                Status.LOADING -> {
                    // Shows the refresh spinner only when no load-more footer is active, so
                    // appending a page shows only the footer.
                    if (mAdapter == null || !mAdapter!!.isLoading()) {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
            }
        }

        mViewModel.mCancelSignUpEvent.observe(this) {
            // The toast and the reload from page 1 run only when getContentIfNotHandled returns a
            // non-null value.
            it.getContentIfNotHandled()?.let { _ ->
                ToastUtils.showToast(this@CourseActivity, "取消报名成功")
                mPage = initPage
                mViewModel.getCourseList(mPage, loadSize)
            }
        }

    }

    /**
     * 加载失败
     */
    private fun showLoadErrorView() {
        // A failure during load-more marks the footer as failed; otherwise it was a first-page
        // load, so the spinner is stopped.
        if (mAdapter?.isLoading() == true) {
            mAdapter?.loadFail()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // The error view is shown only when the adapter holds no rows, so a failed load-more or
        // refresh keeps the rows already shown.
        if (mAdapter?.mData.isNullOrEmpty()) {
            findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }

    /**
     * 初始化列表数据
     * 适配器初始化或者刷新
     */
    private fun initData(list: List<Course>?) {
        if (list.isNullOrEmpty()) {
            // An empty first page leaves mPage unchanged, so the next fetch asks for page 1 again.
            findViewById<StateLayout>(R.id.mStateLayout).emplyMessage("暂无课程记录",R.mipmap.icon_empty_course)
        } else {
            findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The adapter is built once, on the first non-empty data, and that is also where the
            // load-more and cancel callbacks are wired.
            if (mAdapter == null) {
                mAdapter = CourseListAdapter(this, list.toMutableList(), mLoadingDialog)
                val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
                recyclerView.adapter = mAdapter
                //设置没有更多布局适配器
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter!!.setOnLoadMoreListener {
                    // Uses the current mPage, which is already one past the last page loaded.
                    mViewModel.getCourseList(mPage, loadSize)
                }

                mAdapter!!.onCancelSignUpClick = {course ->
                    showCancelSignUpDialog(course)
                }
            } else {
                // Re-attaches the adapter and swaps in the refreshed first page in place of all
                // earlier rows.
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setNewData(list.toMutableList())
            }
            mPage++
        }

        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }


    private fun showCancelSignUpDialog(course: Course) {
        // Kept in a field because the confirm callback is set only when the dialog is first
        // created. The callback reads mCancelCourse at click time, so the reused dialog cancels
        // the course chosen most recently.
        mCancelCourse = course
        if(mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(this)
            mCancelSignUpDialog?.onConfirmClick = {
                mCancelCourse?.let { mViewModel.cancelSignUp(it) }
            }
        }
        mCancelSignUpDialog?.show()
    }

    private fun loadMoreData(list: List<Course>?) {
        if (list.isNullOrEmpty()) {
            // An empty page marks the end of the list and leaves mPage unchanged.
            mAdapter!!.loadNoMoreData()
        } else {
            mAdapter!!.addData(list.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        }
        // The spinner is cleared on every successful load-more, whether or not the page held rows.
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }
}
