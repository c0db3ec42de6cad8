/*
 * Shows one type of the user's collected items in a pull-to-refresh list with paging, and lets the
 * user select and delete them. setCollectList asks CollectViewModel for page mPage with loadSize
 * items, and the mMovableCollectListEvent observer sends each result to initData or loadMoreData,
 * both of which advance mPage after a non-empty page. EventBus events from the host show
 * checkboxes, select all, or start a delete; the fragment registers in onCreate and unregisters in
 * onDestroy. After a delete result, the list is reloaded from the first page.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.os.Bundle
import android.os.Handler
import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.event.checkbox.CheckBoxVisibleEvent
import com.solvomex.bayareamsg.model.event.checkbox.DeleteEvent
import com.solvomex.bayareamsg.model.event.checkbox.SetAllCheckBoxCheckedEvent
import com.solvomex.bayareamsg.widget.DeleteCollectDialog
import kotlinx.android.synthetic.main.fragment_onlyrecycle.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseCollectFragment() : BaseLazyFragment<CollectViewModel, ViewDataBinding>() {
    /**
     * The type goes into the arguments Bundle so the no-argument constructor can rebuild the
     * fragment with it, and type reads it through requireArguments, which throws if no arguments
     * were set.
     */
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")

    override val mViewModel: CollectViewModel by viewModels()

    val initPage = 1

    /**
     * The next page to request: reset to initPage before a full reload and raised by one after
     * each non-empty page, so after the first page loads it is 2 and the next load-more asks for
     * page 2.
     */
    var mPage = initPage

    private val loadSize = 20

    private var mAdapter: CollectAdapter? = null

    private var mDeleteCollectDialog: DeleteCollectDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId() = R.layout.fragment_onlyrecycle

    override fun getMViewModelVariableId() = -1

    override fun onFragmentFirstVisible() {
    }

    override fun initDataAndView() {
        requireView().apply {
            mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
            //下拉刷新
            mRefreshLayout.setOnRefreshListener {
                // A refresh waits for a running load-more, so its page cannot be taken for the first.
                mAdapter.refreshAfterLoadMore {
                    mPage = initPage
                    setCollectList()
                }
            }
        }
    }

    /**
     * Each time the fragment becomes visible it reloads from the first page, replacing what was
     * shown.
     */
    override fun onFragmentVisibleToUser() {
        mPage = initPage
        setCollectList()
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        mViewModel.apply {
            mMovableCollectListEvent.observe(this@CourseCollectFragment, Observer {
                when (it.status) {
                    // The refresh spinner is shown only when no load-more is running, so paging
                    // does not also show the pull-down indicator.
                    Status.LOADING -> if (mAdapter == null || !mAdapter!!.isLoading) requireView().mRefreshLayout.isRefreshing =
                        true
                    Status.FAIL -> {
                        showLoadErrorView()
                    }
                    Status.ERROR -> {
                        showLoadErrorView()
                    }
                    Status.SUCCESS -> {
                        // mPage still equal to initPage means this response answers a first-page
                        // request, so it replaces the list instead of appending to it.
                        if (mPage == initPage) {
                            initData(it.data)
                        } else {
                            loadMoreData(it.data)
                        }
                        requireView().mRefreshLayout.isRefreshing = false
                    }
                }
            })

            mDeleteEvent.observe(this@CourseCollectFragment, Observer {
                it.contentIfNotHandled?.let {
                    if (mActivity is CollectActivity){
                        (mActivity as CollectActivity).hideDeleteManger()
                    }
                    // The spinner shows at once, and the first page is requested 400 ms later.
                    requireView().mRefreshLayout.isRefreshing = true
                    Handler().postDelayed({
                        mPage = initPage
                        setCollectList()
                    }, 400)
                }
            })

        }
    }

    fun setCollectList() {
        mViewModel.getCollectList(
            type,
            mPage, loadSize
        )
    }

    private fun showLoadErrorView() {
        // A failed load-more is reported on the adapter's footer; any other failure only stops the
        // refresh spinner.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter?.loadFail()
        } else {
            requireView().mRefreshLayout.isRefreshing = false
        }
        // The error view replaces the list only when no items are loaded, so a failed page keeps
        // the items already shown.
        if (mAdapter?.mData.isNullOrEmpty()) {
            requireView().mStateLayout.showErrorView()
        }
    }

    private fun initData(it: List<Movable>?) {
        // An empty first page shows the empty message and returns without raising mPage.
        if (it.isNullOrEmpty()) {
            requireView().mStateLayout.emplyMessage(
                "暂无收藏记录",
                R.mipmap.icon_empty_collect
            )
            return
        }
        requireView().mStateLayout.showContentView()
        // The adapter is built once; its load-more listener calls setCollectList, which requests
        // whatever page mPage holds at that moment.
        if (mAdapter == null) {
            requireView().mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
            mAdapter = CollectAdapter(mActivity, it.toMutableList(), type)//设置适配器
            requireView().mRecyclerView.adapter = mAdapter
            mAdapter?.apply {
                setLoadMoreView(SimpleLoadMoreView(mActivity))
                setOnLoadMoreListener { //上拉加载更多回调
                    setCollectList()
                }
            }
        } else {
            requireView().mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
            requireView().mRecyclerView.adapter = mAdapter
            // A later first page replaces the adapter's data instead of creating a new adapter.
            mAdapter!!.setNewData(it.toMutableList())
        }
        mPage++
    }

    private fun loadMoreData(it: List<Movable>?) {
        // An empty page marks the end of the list and leaves mPage unchanged, so no later page is
        // requested.
        if (it.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.apply {
                addData(it.toMutableList())
                loadMoreSuccess()
            }
            mPage++
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCheckBoxVisible(event: CheckBoxVisibleEvent) {
        mAdapter?.checkBoxVisible(event.isVisible)
        LogUtils.d(event.isVisible.toString())
        // While the checkboxes are visible, pull-to-refresh and load-more are turned off, so the
        // list does not change under the user's selection.
        requireView().mRefreshLayout?.isEnabled=!event.isVisible
        mAdapter?.enableLoadMore(!event.isVisible)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAllCheckBoxChecked(event: SetAllCheckBoxCheckedEvent) {
        mAdapter?.setAllCheckBox(event.isCheck)
        LogUtils.d(event.isCheck.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delete(event: DeleteEvent) {

        LogUtils.d(event.currentItem.toString())
        // Every registered instance receives the DeleteEvent; only the fragment whose type equals
        // currentItem acts on it.
        if (event.currentItem == type) {
            mAdapter?.mData.let {
                if (it.isNullOrEmpty()) {
                    return
                }
                // Gathers the ids of the checked items; if none are checked, the list stays empty
                // and the dialog is still shown with a count of 0.
                val num: MutableList<String> = mutableListOf()
                for (i in it.indices) {
                    if (it[i].isCheck) {
                        num.add(it[i].id)
                    }
                }
                showDeleteCollectDialog(num)
            }
        }
    }


    private fun showDeleteCollectDialog(num: MutableList<String>) {
        if (mDeleteCollectDialog == null) {
            mDeleteCollectDialog = DeleteCollectDialog(mActivity)
        }
        // Rebind on every show so the confirm action uses the current selection
        mDeleteCollectDialog?.onConfirmClick = {
            mViewModel.cancelCollect(type, num)
        }
        // The dialog is shown with the number of selected ids.
        mDeleteCollectDialog?.show(num.size)
    }
}
