/*
 * Shows one paged, pull-to-refresh list of saved items for the integer type held in its arguments,
 * fetching through CollectViewModel and rendering through NewsCollectAdapter. Becoming visible or
 * pulling to refresh resets mPage to the first page and requests it. The list observer sends
 * first-page successes to initData and later pages to loadMoreData. EventBus events toggle
 * checkbox mode, select all, and start deletion, which collects checked ids and confirms them in a
 * dialog. A delete result triggers a delayed reload of the first page, and the onCreate
 * registration is paired with unregistration in onDestroy.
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
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.event.checkbox.CheckBoxVisibleEvent
import com.solvomex.bayareamsg.model.event.checkbox.DeleteEvent
import com.solvomex.bayareamsg.model.event.checkbox.SetAllCheckBoxCheckedEvent
import com.solvomex.bayareamsg.widget.DeleteCollectDialog
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plan：列表收藏fragment
 *
 */
class NewsCollectFragment() : BaseLazyFragment<CollectViewModel, ViewDataBinding>() {
    /**
     * Keeps type in the arguments Bundle so the no-arg constructor can rebuild it on recreation;
     * requireArguments throws if the fragment was made without arguments.
     */
    constructor(type: Int) : this() { arguments = bundleOf("type" to type) }
    val type get() = requireArguments().getInt("type")

    private val initPage=1
    /**
     * Page to request next; it advances only after a non-empty page arrives, so an empty or failed
     * page is retried with the same number.
     */
    private var mPage=1

    override val mViewModel:CollectViewModel by viewModels()

    private val loadSize=20

    private var mAdapter:NewsCollectAdapter?=null
    private var mDeleteCollectDialog: DeleteCollectDialog?=null

    override fun getLayoutId(): Int =R.layout.fragment_onlyrecycle

    override fun initDataAndView() {

        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        //下拉刷新的回调接口
        mRefreshLayout.setOnRefreshListener {
            //重新获取第一页数据
            mAdapter.refreshAfterLoadMore {
                // Resets to the first page inside refreshAfterLoadMore, so the reload starts from
                // page 1 rather than continuing the load-more sequence.
                mPage=initPage
                setCollectList()
            }
        }
    }

    override fun createTipDialog() {
        mLoadingDialog= LoadingDialog(mActivity)
    }

    override fun getMViewModelVariableId(): Int =-1

    override fun onFragmentFirstVisible() {
    }

    override fun initViewObserver() {

        //观察资讯收藏列表消息
        mViewModel.mNewsCollectListEvent.observe(this, Observer {
            // While the adapter runs a load-more, its own footer shows progress, so the
            // pull-to-refresh spinner is shown only for other requests.
            when(it.status){
                //开始加载
                Status.LOADING->{
                    //如果此类请求不是加载更多，则显示下拉刷新
                    if(mAdapter?.isLoading!=true){
                        mRefreshLayout.isRefreshing=true
                    }
                }
                //加载错误
                Status.FAIL,Status.ERROR->{
                    showLoadErrorView()
                }
                //加载成功
                Status.SUCCESS->{
                    // mPage still equals the requested page when the result arrives, because it is
                    // only incremented here. Page 1 goes to initData and moves mPage to 2, and the
                    // next load-more result arrives with mPage 2 and is appended.
                    if(mPage==initPage){//初次加载
                        initData(it.data)
                    }else{//加载更多
                        loadMoreData(it.data)
                    }
                    //关闭加载
                    mRefreshLayout.isRefreshing=false
                }
            }
        })

        //观察收藏删除消息
        mViewModel.mDeleteEvent.observe(this, Observer {event->
            event.getContentIfNotHandled()?.let{
                //关闭管理点击框
                if(mActivity is CollectActivity){
                    (mActivity as CollectActivity).hideDeleteManger()
                }
                // The spinner covers the 400 ms wait before the first page is reloaded after a
                // delete.
                mRefreshLayout.isRefreshing=true

                //在400ms后再进行请求
                Handler().postDelayed({
                    mPage=initPage
                    setCollectList()
                }, 400)
            }
        })
    }

    /**
     * 获取收藏列表
     */
    private fun setCollectList(){
        mViewModel.getCollectList(type,mPage,loadSize)
    }

    /**
     * 显示加载失败的布局
     */
    private fun showLoadErrorView(){
        // A failed load-more marks the footer as failed; any other failure just stops the spinner.
        // The full-screen error view appears only when no items are shown.
        if(mAdapter?.isLoading==true){
            mAdapter?.loadFail()
        }else{
            mRefreshLayout.isRefreshing=false
        }
        if(mAdapter?.mData.isNullOrEmpty()){
            mStateLayout.showErrorView()
        }
    }

    /**
     * 初始化数据
     *
     * @param  list 数据源
     */
    private fun initData(list:List<Content>?){
        //如果返回的数据为空和空集合，则显示，空视图
        if(list.isNullOrEmpty()){
            // An empty first page leaves mPage at 1 and leaves any existing adapter untouched.
            mStateLayout.emplyMessage("暂无收藏记录",R.mipmap.icon_empty_collect)
        }else{
            mStateLayout.showContentView()
            // The adapter is built once, and its load-more listener requests whatever mPage holds
            // then. Later first-page results reattach the adapter and replace its data.
            if(mAdapter==null){
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                //把数据装入到适配器中
                mAdapter= NewsCollectAdapter(mActivity,list.toMutableList(),type)
                mRecyclerView.adapter=mAdapter
                //设置加载更多视图
                mAdapter?.loadMoreView = SimpleLoadMoreView(mActivity)
                //加载更多监听
                mAdapter?.setOnLoadMoreListener {
                    setCollectList()
                }
            }else{
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mRecyclerView.adapter=mAdapter
                mAdapter!!.setNewData(list.toMutableList())
            }
            //页面角标+1
            mPage++
        }

    }

    /**
     * 加载更多数据
     *
     * @param  list 数据源
     */
    private fun loadMoreData(list:List<Content>?){
        // An empty later page ends load-more in the footer without advancing mPage.
        if(list.isNullOrEmpty()){
            mAdapter?.loadNoMoreData()
        }else{
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            //页面角标+1
            mPage++
        }
    }

    /**
     * Every time the fragment becomes visible, the list is reloaded from page 1, discarding any
     * later pages already shown.
     */
    override fun onFragmentVisibleToUser() {
        //页面角标初始化
        mPage=initPage
        //加载收藏数据
        setCollectList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //订阅事件
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        //取消订阅
        EventBus.getDefault().unregister(this)
    }

    /**
     * 设置check按钮是否显示
     *
     * @param  event checkbox显示事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCheckBoxVisible(event: CheckBoxVisibleEvent){
        //设置CheckBox是否显示
        mAdapter?.checkBoxVisible(event.isVisible)
        LogUtils.d(event.isVisible.toString())
        //显示CheckBox时关闭下拉刷新
        mRefreshLayout?.isEnabled=!(event.isVisible)

        //关闭adapter的加载更多
        mAdapter?.enableLoadMore(!event.isVisible)
    }

    /**
     * 设置全部选择
     *
     * @param  event 全选事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAllCheckBoxChecked(event: SetAllCheckBoxCheckedEvent){
        //设置全部选择
        mAdapter?.setAllCheckBox(event.isCheck)
        LogUtils.d(event.isCheck.toString())
    }

    /**
     * 删除
     *
     * @param  event 删除事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delete(event: DeleteEvent){
        // DeleteEvent is broadcast to every subscribed instance, and only the one whose type
        // equals currentItem builds the delete list.
        LogUtils.d(event.currentItem.toString())
        //如果是当前页面的删除请求，则提示删除框
        if(event.currentItem==type){
            //获取待删除数据源
            val dataList=mAdapter?.mData
            if(!dataList.isNullOrEmpty()){
                //记录收藏的id
                val deleteList= ArrayList<String>()
                // Ids are gathered from checked items; with none checked, the dialog still opens
                // with a count of 0.
                for(item in dataList){//遍历数据源
                    //取出选中的项
                    if(item.isCheck){
                        deleteList.add(item.id)
                    }
                }
                //显示删除提示框
                showDeleteCollectDialog(deleteList)
            }
        }
    }

    /**
     * 显示删除提示框
     *
     * @param  listNum 收藏id数据源
     */
    private fun showDeleteCollectDialog(listNum:List<String>){
        // The dialog is reused, but its confirm callback is replaced on each call so that it
        // cancels the latest id list for this type.
        if(mDeleteCollectDialog==null){
            mDeleteCollectDialog= DeleteCollectDialog(mActivity)
        }
        //设置确定事件点击回调
        mDeleteCollectDialog!!.onConfirmClick = {
            //取消收藏
            mViewModel.cancelCollect(type,listNum)
        }
        mDeleteCollectDialog?.show(listNum.size)
    }

}
