/*
 * Shows the list of shows for one subject, with a header image on top. The subject id and title
 * come from the launching intent. initDataAndView requests the header and the first page.
 * initViewObserver routes each ticket-list result by mPage: at initPage the result fills the list,
 * and later pages are appended to the adapter. mPage advances only after a non-empty page, so each
 * load-more request asks for the next page.
 */
package com.solvomex.bayareamsg.ui.find.subject

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_subjectlist.*

/**
 *@Description : 专题列表
 */
class SubjectListActivity :
    BaseActivity<SubjectViewModel, ViewDataBinding>() {

    override val mViewModel: SubjectViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.activity_subjectlist

    override fun getMViewModelVariableId(): Int = -1

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    internal val initPage: Int = 1
    // Page number for the next ticket-list request. A result counts as a first page only while
    // this equals initPage.
    internal var mPage = initPage
    private var id: String? = null
    private val loadSize: Int = 20
    private var mAdapter: SubjectListAdapter? = null
    // Never changed in this class, so both retry handlers always request page 1.
    internal var mPageNum = 1
    internal val mPageSize = 20

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(intent.getStringExtra("name").orEmpty())
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        id = intent.getStringExtra("id")

        // Nothing is requested and no retry handlers are set when the intent carries no id.
        id?.let { id ->
            mViewModel.getThemeActivities(id)
            mViewModel.getTicketList(mPage, mPageSize, id)
            mStateLayout.setOnEmptyClick {
                // Resetting mPage makes the retried result replace the list rather than append to
                // it.
                mPage = initPage
                mViewModel.getThemeActivities(id)
                mViewModel.getTicketList(mPageNum, mPageSize, id)
            }
            mStateLayout.setOnErrorClick {
                mPage = initPage
                mViewModel.getThemeActivities(id)
                mViewModel.getTicketList(mPageNum, mPageSize, id)
            }
        }

    }

    override fun initViewObserver() {
        super.initViewObserver()
        mViewModel.mThemeActivities.observe(this, Observer { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    GlideUtils.loadImage(this, result.data?.playbillpic.orEmpty(), imageView = BG)
                }
                else -> {
                }
            }

        })
        mViewModel.mTicketList.observe(this, Observer { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    //初始化数据
                    if (mPage == this.initPage) {
                        initData(result.data)
                    } else {
                        //加载更多数据
                        loadMoreData(result.data)
                    }
                }

                // A failure on the first page shows the error view. A failure on a later page (for
                // example mPage 3) only marks the adapter's load-more as failed.
                Status.FAIL, Status.ERROR -> if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()
                Status.LOADING -> {
                    if (mPage == this.initPage) {

                    }
                }
                else -> {
                }
            }
        })
    }

    private fun initData(list: List<Show>?) {
        if (list != null && list.isNotEmpty()) {
            mStateLayout.showContentView()
            // The adapter is built only once. Later first-page results, such as retries, replace
            // its data through setNewData.
            if (mAdapter == null) {
                mAdapter = SubjectListAdapter(this, list.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.loadMoreView = SimpleLoadMoreView(this)
                mAdapter!!.setOnLoadMoreListener {
                    // Requests page mPage with loadSize rows. The id was non-null when data was
                    // first requested.
                    mViewModel.getTicketList(mPage, loadSize, id!!)
                }
            } else {
                mAdapter!!.setNewData(list.toMutableList())
            }
            // After page 1 loads, mPage becomes 2, so the next scroll requests page 2.
            mPage++
        } else {
            mStateLayout.emplyMessage("暂无主题活动", R.mipmap.icon_empty_activity)
        }
    }

    private fun loadMoreData(listBeen: List<Show>?) {
        if (listBeen != null && listBeen.isNotEmpty()) {
            mAdapter?.addData(listBeen.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            // An empty later page ends loading more and leaves mPage unchanged.
            mAdapter?.loadNoMoreData()
        }
    }
}
