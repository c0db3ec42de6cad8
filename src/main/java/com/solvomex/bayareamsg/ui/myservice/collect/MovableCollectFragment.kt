/*
 * Shows one type of saved collection as a paged, pull-to-refresh list and lets the user delete the
 * checked entries. Paging state lives in mPage. Becoming visible, pull-to-refresh and the reload
 * after a delete all reset it to initPage and call setCollectList. The list observer replaces the
 * data for an initPage result and appends any later page. EventBus messages, registered in
 * onCreate and unregistered in onDestroy, switch checkbox mode, check or uncheck all rows, and
 * start a delete. A confirmed dialog calls cancelCollect, and its result event reloads the list.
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

class MovableCollectFragment() : BaseLazyFragment<CollectViewModel, ViewDataBinding>(){
    /**
     * Keeps type in the arguments, which the no-argument constructor does not set. The type getter
     * reads it back through requireArguments, which throws when the fragment has no arguments.
     */
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")

    override val mViewModel: CollectViewModel by viewModels()

    private var mAdapter:MovableCollectAdapter?=null
    private var mDeleteCollectDialog: DeleteCollectDialog? = null
    val initPage = 1
    /**
     * Next page to request. It moves forward only after a non-empty page is shown, so an empty or
     * failed load asks for the same page again.
     */
    var mPage=1
    private val loadSize=20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initDataAndView() {
        view!!.mRecyclerView.layoutManager=LinearLayoutManager(mActivity)
        view!!.mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage=initPage
                setCollectList()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_onlyrecycle
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createTipDialog() {
        mLoadingDialog= LoadingDialog(mActivity)
    }

    override fun onFragmentVisibleToUser() {
        // Every time the fragment becomes visible, the list is fetched again from page 1.
        mPage=initPage
        setCollectList()
    }
    override fun onFragmentFirstVisible() {

    }

    override fun initViewObserver() {
        mViewModel.mMovableCollectListEvent.observe(this, Observer {
            when(it.status){
                Status.LOADING->{
                    // The refresh spinner is shown only for first-page or refresh loads; while the
                    // adapter is loading more rows, the spinner stays off.
                    if(mAdapter==null||!mAdapter!!.isLoading){
                        view!!.mRefreshLayout.isRefreshing=true
                    }
                }
                Status.SUCCESS->{
                    // Example: after a refresh mPage is 1, so the rows replace the adapter data.
                    // Once page 1 has succeeded, mPage is 2, so the next result is appended.
                    if(mPage==initPage){
                        initData(it.data)
                    }else{
                        loadMoreData(it.data)
                    }
                    view!!.mRefreshLayout.isRefreshing=false
                }
                Status.FAIL,Status.ERROR->{
                    showLoadErrorView()
                }
            }
        })
        mViewModel.mDeleteEvent.observe(this, Observer {
            it.contentIfNotHandled?.let {
                if(mActivity is CollectActivity){
                    (mActivity as CollectActivity).hideDeleteManger()
                }
                view!!.mRefreshLayout.isRefreshing=true
                // Reload the first page shortly after the deletion
                Handler().postDelayed({
                    mPage=initPage
                    setCollectList()
                },400)
            }
        })
    }
    fun setCollectList(){
        mViewModel.getCollectList(type,mPage,loadSize)
    }
    private fun showLoadErrorView() {
        // A failed load-more is reported to the adapter; a failed first-page load just stops the
        // refresh spinner.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter!!.loadFail()
        } else {
            view!!.mRefreshLayout.isRefreshing = false
        }
        // The check is true both when there is no adapter and when the adapter holds no rows. Only
        // then does the error view replace the list; existing rows otherwise stay visible.
        if (mAdapter?.mData?.isEmpty() != false) {
            view!!.mStateLayout.showErrorView()
        }
    }
    private fun initData(it: List<Movable>?) {
        if (it == null || it.isEmpty()) {
            // An empty first page shows the empty-state message and icon, and mPage is not
            // advanced.
            view!!.mStateLayout.emplyMessage("暂无收藏记录",R.mipmap.icon_empty_collect)
        } else {
            view!!.mStateLayout.showContentView()
            // The first successful load builds the adapter and wires load-more to setCollectList,
            // which requests whatever page mPage points to. Later first-page loads reattach the
            // same adapter and swap in the new data.
            if(mAdapter==null){
                view!!.mRecyclerView.layoutManager=LinearLayoutManager(mActivity)
                mAdapter=MovableCollectAdapter(mActivity, it.toMutableList(),type)
                view!!.mRecyclerView.adapter=mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener({
                    setCollectList()
                })
            }else{
                view!!.mRecyclerView.layoutManager=LinearLayoutManager(mActivity)
                view!!.mRecyclerView.adapter=mAdapter
                mAdapter!!.setNewData(it.toMutableList())
            }
            // Example: page 1 of up to 20 rows is shown, so mPage becomes 2 for the next
            // load-more.
            mPage++
        }
    }
    private fun loadMoreData(it:List<Movable>?){
        if(it==null||it.isEmpty()) {
            // An empty later page is treated as the end of the list, and mPage stays where it is.
            mAdapter?.loadNoMoreData()
        }
        else {
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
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
        // In checkbox mode, pull-to-refresh and load-more are switched off, so the list cannot
        // change while rows are being selected.
        view!!.mRefreshLayout?.isEnabled = !event.isVisible
        mAdapter?.enableLoadMore(!event.isVisible)
    }

    /**
     * 全选/取消全选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAllCheckBoxChecked(event: SetAllCheckBoxCheckedEvent) {
        mAdapter?.setAllCheckBox(event.isCheck)
        LogUtils.d(event.isCheck.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delete(event: DeleteEvent) {
        LogUtils.d(event.currentItem.toString())
        // Only the fragment whose type equals the event's currentItem handles the delete.
        if (event.currentItem == type) {
            mAdapter?.mData?.let { data ->
                if (data.isNotEmpty()) {
                    val list = mutableListOf<String>()
                    // Gathers the ids of the checked rows. The dialog still opens when none are
                    // checked, and it then shows a count of zero.
                    for (i in 0 until data.size) {
                        if (data[i].isCheck)
                            list.add(data[i].id)
                    }
                    showDeleteCollectDialog(list)
                }
            }
        }
    }

    private fun showDeleteCollectDialog(num:List<String> ) {
        if (mDeleteCollectDialog == null) {
            mDeleteCollectDialog = DeleteCollectDialog(mActivity)
        }
        // The listener is reassigned on every show, so the reused dialog deletes the current
        // selection rather than an earlier one.
        mDeleteCollectDialog?.onConfirmClick = {
            mViewModel.cancelCollect(type, num)
        }
        mDeleteCollectDialog?.show(num.size)
    }
}
