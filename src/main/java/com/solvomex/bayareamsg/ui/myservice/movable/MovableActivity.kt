/*
 * Shows the user's activity sign-ups as a paged list with pull-to-refresh, load-more, error and
 * empty states, and cancelling a sign-up. Every request goes through
 * mViewModel.getMovableList(mPage, loadSize). The result comes back through the mMovableListEvent
 * observer. That observer uses mPage to decide whether to replace the list (initData) or append to
 * it (loadMoreData). mPage is shared state: it is reset to initPage before each reload and
 * incremented after each non-empty page.
 */
package com.solvomex.bayareamsg.ui.myservice.movable

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.widget.CancelSignUpDialog
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_movable.*

/**
 * 我的活动
 */
class MovableActivity : BaseActivity<MovableViewModel, ViewDataBinding>() {

    override val mViewModel: MovableViewModel by viewModels()
    private var mAdapter: MovableListAdapter? = null
    val initPage = 1
    // The next page to request. The SUCCESS branch compares it with initPage to tell a reload from
    // a load-more, so it must be reset before any reload.
    var mPage: Int = initPage
    val loadSize = 20

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getMViewModelVariableId(): Int =
        -1

    override fun getLayoutId(): Int {
        return R.layout.activity_movable
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true).setToolBarTitle(R.string.movable)
        initRecyclerView()
    }

    // Reloads the first page each time the activity returns to the foreground, so sign-ups changed
    // elsewhere show up here.
    override fun onRestart() {
        super.onRestart()
        mPage = 1
        mViewModel.getMovableList(mPage, loadSize)
    }

    private var cancelSignUpDialog: CancelSignUpDialog? = null
    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mViewModel.getMovableList(mPage, loadSize)

        mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                mViewModel.getMovableList(mPage, loadSize)
            }
        }

        mStateLayout.setOnErrorClick {
            mPage = initPage
            mViewModel.getMovableList(mPage, loadSize)
        }

        mViewModel.mMovableListEvent.observe(this, {
            when (it.status) {
                Status.LOADING -> {
                    // Load-more shows its own footer, so only pull-to-refresh gets the spinner
                    if (!(mAdapter?.isLoading ?: false))
                        mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    // The branch depends on mPage, not on which gesture started the request. For
                    // example, after page 1 succeeds, mPage is 2, so the next success is appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
                Status.ERROR, Status.FAIL -> {
                    showLoadErrorView()
                }
            }
        })

        mViewModel.mCancelSignUpEvent.observe(this, Observer{
            // The toast and reload run only when getContentIfNotHandled returns content.
            it.getContentIfNotHandled()?.let{
                ToastUtils.showToast(this, "取消报名成功")
                mPage = initPage
                mViewModel.getMovableList(mPage, loadSize)
            }
        })
    }

    private fun showLoadErrorView() {
        // A failed load-more marks its footer as failed; any other failure stops the refresh
        // spinner. The error view replaces the screen only when no items are shown, so an existing
        // list stays visible.
        if (mAdapter?.isLoading ?: false) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }
        if (mAdapter?.mData.isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }
    private fun initData(mData: List<Movable>?) {
        // An empty first page shows the empty message and leaves mPage at initPage.
        if (mData.isNullOrEmpty()) {
            mStateLayout.emplyMessage("暂无活动记录", R.mipmap.icon_empty_activity)
        } else {
            mStateLayout.showContentView()
            // The adapter is built from the first non-empty page. Load-more and cancel callbacks
            // exist only from then on.
            if (mAdapter == null) {
                mAdapter = MovableListAdapter(this, mData.toMutableList(), mLoadingDialog)
                mRecyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter?.setOnLoadMoreListener {
                    // This uses the current mPage, which was already advanced past the last page
                    // shown.
                    mViewModel.getMovableList(mPage, loadSize)
                }
                mAdapter?.onCancelSignUpClick = {
                    showCancelSignUpDialog(it)
                }
            } else {
                mRecyclerView.adapter = mAdapter
                mAdapter?.setNewData(mData.toMutableList())
            }
            // After page 1 is shown, mPage becomes 2, so the next load-more asks for page 2 with
            // 20 items.
            mPage++
        }
        mRefreshLayout.isRefreshing = false
    }

    private fun loadMoreData(mData: List<Movable>?) {
        if (mData.isNullOrEmpty()) {
            // An empty page ends paging, and mPage stays unchanged.
            mAdapter!!.loadNoMoreData()
        } else {
            mAdapter!!.addData(mData.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        }
        mRefreshLayout.isRefreshing = false
    }

    // The dialog is created once and reused. Each call replaces onConfirmClick, so confirming
    // cancels the item clicked most recently.
    private fun showCancelSignUpDialog(movable: Movable) {
        (cancelSignUpDialog ?: CancelSignUpDialog(this).also { cancelSignUpDialog = it })
            .onConfirmClick = {
                mViewModel.cancelSignUp(movable)
            }
        cancelSignUpDialog?.show()
    }
}
