/*
 * Shows a fitness screen with a list header of categories, coupons and venues above a paged list
 * of recommendations, and checks the user's account state before a coupon is grabbed. The first
 * start, a pull to refresh, or a tap on the error or empty view calls setData, which resets the
 * page and asks for categories. Coupons, venues and the current recommendation page are requested
 * only after the categories succeed. Tapping a coupon stores it in cItem and fetches user info,
 * and that result either shows a dialog or runs a grab-state check. A successful check grabs
 * cItem, and a successful grab shows a dialog and reloads the coupons, while mPage is shared by
 * setData, the observers and the load-more listener.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.coupon.GrabSuccessDialog
import com.solvomex.bayareamsg.ui.find.coupon.ViolateCouponNumDialog
import com.solvomex.bayareamsg.ui.find.show.ViolatePermanentDialog
import com.solvomex.bayareamsg.ui.find.show.ViolateTemporaryDialog
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_gym.*
import org.greenrobot.eventbus.EventBus

class GYMActivity :BaseActivity<GYMViewModel,ViewDataBinding>() {

    lateinit var gymHeaderView: GYMHeaderView
    private var mAdapter : GYMAdapter? = null
    val initPage = 1
    /**
     * Page number for the next recommendation request. setData resets it to initPage, and each
     * non-empty page adds one, so after a first page of items the next load-more asks for page 2.
     */
    var mPage = initPage
    val loadSize = 20

    /**
     * Coupon the user last tapped in the header, kept through the user-info and grab-state
     * requests so the final grab knows which coupon to request.
     */
    var cItem : Coupon? = null

    override fun getLayoutId(): Int = R.layout.activity_gym

    override fun getMViewModelVariableId(): Int  = -1

    override val mViewModel by viewModels<GYMViewModel>()

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(if(intent.getStringExtra("title").isNullOrEmpty()) "运动健身" else intent.getStringExtra("title") )

        gymHeaderView = GYMHeaderView(this)

        recyclerView.layoutManager = LinearLayoutManager(this)


    }

    override fun initViewObserver() {
        // The adapter starts empty, and the header goes in at position 0 so it stays above every
        // recommendation row. Load-more asks for whatever page mPage points to.
        mAdapter = GYMAdapter(this, mutableListOf())
        recyclerView.adapter = mAdapter
        mAdapter?.addHeaderView(gymHeaderView.getRootView(),0,LinearLayout.VERTICAL)
        mAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
        mAdapter?.setOnLoadMoreListener{
            mViewModel.getRecommendList(mPage, loadSize)
        }

        with(mViewModel){
            // LiveData delivers its latest value to each observer as it is registered, so a result
            // that arrives before the observers below are attached is still handled.
            setData()

            mStateLayout.setOnErrorClick {
                setData()
                mStateLayout.showContentView()
            }
            mStateLayout.setOnEmptyClick{
                setData()
                mStateLayout.showContentView()

            }
            mRefreshLayout.setOnRefreshListener {
                setData()
            }

            mGYMCategoryList.observe(this@GYMActivity, Observer {
                when (it.status) {
                    Status.LOADING -> {
                        // setData resets mPage just before asking for categories, so a category
                        // load normally counts as a first-page load and shows the refresh spinner.
                        if (mPage == initPage) {
                            mRefreshLayout.isRefreshing = true
                        }
                    }
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    // Only a category success fetches coupons, venues and the recommendation page,
                    // so a failed category request leaves the whole screen on its error view.
                    Status.SUCCESS -> {
                        gymHeaderView.setGYMCategoryList(it.data)
                        mViewModel.getCouponList()
                        mViewModel.getVenueList()
                        mViewModel.getRecommendList(mPage, loadSize)
                    }
                }
            })

            mCouponList.observe(this@GYMActivity, Observer {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    Status.SUCCESS -> {
                        gymHeaderView.setCouponList(it.data?.toMutableList())
                        // This handler is reassigned on every coupon success. It only records the
                        // tapped coupon and fetches user info; the grab itself happens later in
                        // the mUserGrabTicketsState observer.
                        gymHeaderView.onCouponItemClick = {
                            cItem = it
                            mViewModel.getUserInfo()
                        }
                    }
                }
            })

            mUserInfoEvent.observe(this@GYMActivity) {
                it.contentIfNotHandled?.let {
                    // Posted as sticky, so EventBus subscribers registered later still receive
                    // that user info was refreshed.
                    EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                    // Branches are tried in order, so the identity check beats any count, and a
                    // count of 7 matches >=6 before >=3. For example, 4 shows the temporary
                    // dialog, 0 goes straight to the grab-state check, and 2 goes through
                    // showViolateNumDialog.
                    when {
                        it.ischeckidcard == 0 -> {    //未实名
                            showVerifiedDialog()
                        }

                        it.violatenum >= 6 -> {    //永久失信用户
                            showViolatePermanentDialog(it)
                        }

                        it.violatenum >= 3 -> {    //临时失信用户
                            //弹出临时失信弹窗
                            showViolateTemporaryDialog(it)

                        }

                        it.violatenum < 1 -> {
                            mViewModel.getUserGrabTicketsState()
                        }

                        it.violatenum in 1..2 -> {   //普通

                            showViolateNumDialog(it)
                        }
                    }
                }
            }

            mUserGrabTicketsState.observe(this@GYMActivity) {
                when(it.status){
                    Status.SUCCESS -> {
                        // Grabs the coupon saved when the header item was tapped, and nothing is
                        // requested while cItem is null.
                        cItem?.let {
                            mViewModel.getCoupon(it)
                        }
                    }

                    Status.FAIL -> {
                        it.message?.let {
                            ToastUtils.showToast(this@GYMActivity,it)
                        }
                    }
                }

            }

            mGetCouponEvent.observe(this@GYMActivity){
                it.contentIfNotHandled?.let {
                    showGrabSuccessDialog(it)

                    // Reloaded after the grab, so the header shows current coupon state.
                    mViewModel.getCouponList()
                }
            }
            // Reloads the coupons when the header reports that its timer is over.
            gymHeaderView.onTimerOver = {
                mViewModel.getCouponList()
            }

            mVenueList.observe(this@GYMActivity, Observer {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    Status.SUCCESS -> {
                        gymHeaderView.setVenueList(it.data?.toMutableList())
                    }
                }
            })

            mRecommend.observe(this@GYMActivity, Observer {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    Status.SUCCESS -> {
                        mRefreshLayout.isRefreshing = false
                        // The first page replaces the list and later pages are appended. The
                        // choice rests on mPage, which each earlier non-empty page has already
                        // advanced.
                        if (mPage == initPage) {
                            initData(it.data)
                        } else {
                            loadMoreData(it.data)
                        }
                    }
                }
            })
        }

    }


    /**
     * Each dialog is built on first use and reused on later calls, and the fields holding them are
     * declared at the end of the class.
     */
    private fun showVerifiedDialog(){
        if(mVerifiedDialog == null){
            mVerifiedDialog = VerifiedDialog(this)
        }
        mVerifiedDialog?.show()
    }

    private fun showViolatePermanentDialog(userInfo: UserInfo){
        if(mViolatePermanentDialog == null){
            mViolatePermanentDialog = ViolatePermanentDialog(this)
        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }

    private fun showViolateTemporaryDialog(userInfo: UserInfo){
        if(mViolateTemporaryDialog == null){
            mViolateTemporaryDialog = ViolateTemporaryDialog(this)
        }
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    private fun showViolateNumDialog(it : UserInfo){   //普通
        //先判断一下是否已提示过当前的失信次数
        val str = "${it.mobile}"  +"violatenum=${it.violatenum}"
        if(SPUtils.getViolateNum() != null && SPUtils.getViolateNum() == str){
            //直接抢票
            mViewModel.getUserGrabTicketsState()
        }else{
            if(mViolateNumDialog == null){
                mViolateNumDialog = mViolateNumDialog ?: ViolateCouponNumDialog(this)
                // The confirm handler is set only when the dialog is first built. Confirming leads
                // to the same grab-state check as the path with no dialog.
                mViolateNumDialog?.onConfirmClick = {
                    mViewModel.getUserGrabTicketsState()
                }
            }

            mViolateNumDialog?.setNum(it.violatenum)
            mViolateNumDialog?.show()
        }
    }


    /**
     * Reuses one GrabSuccessDialog and sets its id and update callback on each call. The callback
     * opens the user's coupon through HandlerContentType, using the value the dialog passes back
     * as xid.
     */
    fun showGrabSuccessDialog(id : String?){
        if(grabSuccessDialog == null){
            grabSuccessDialog = grabSuccessDialog ?: GrabSuccessDialog()
        }
        grabSuccessDialog?.id = id
        grabSuccessDialog?.isCanCancel = true
        grabSuccessDialog?.onUpdateClick = {
            HandlerContentType.startActivity(this,
                UserCoupon(
                    xid = it
                )
            )
        }
        // Tag is the simple class name of the dialog just created or reused.
        grabSuccessDialog?.show(supportFragmentManager,grabSuccessDialog?.javaClass?.simpleName)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The header view is created and held by this activity, so it is told to tear down when
        // the screen is destroyed.
        gymHeaderView.destory()
    }

    /**
     * Every full reload passes through here. The page is reset first, so the recommendation
     * request that follows a category success asks for page 1.
     */
    private fun setData(){
        mPage = initPage
        mViewModel.getGYMCategory()
    }

    private fun initData(it: List<GYM>?) {
        if (!it.isNullOrEmpty()) {
            // The moreRecommend row in the header is shown only while there are recommendations.
            gymHeaderView.getRootView().findViewById<RelativeLayout>(R.id.moreRecommend).visibility = View.VISIBLE
            mStateLayout.showContentView()
            // The null branch builds the adapter with this page and wires the header and load-more
            // as initViewObserver does. An existing adapter just has its data replaced.
            if(mAdapter == null){
                mAdapter =  GYMAdapter(this, it.toMutableList())
                recyclerView.adapter = mAdapter
                mAdapter?.addHeaderView(gymHeaderView.getRootView(),0,LinearLayout.VERTICAL)
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter?.setOnLoadMoreListener{
                    mViewModel.getRecommendList(mPage, loadSize)
                }
            }else{
                mAdapter?.setNewData(it.toMutableList())
            }
            // The page advances only after data arrives, so a failed request asks for the same
            // page again.
            mPage++
        } else {
            // An empty first page hides the "more" header row, clears the list and stops further
            // load-more.
            gymHeaderView.getRootView().findViewById<RelativeLayout>(R.id.moreRecommend).visibility = View.GONE
            mAdapter!!.setNewData(mutableListOf())
            mAdapter!!.loadNoMoreData()
        }
    }

    /**
     * Appends a later page and reopens load-more. An empty or null page ends loading and leaves
     * mPage unchanged.
     */
    private fun loadMoreData(it: List<GYM>?) {
        if (!it.isNullOrEmpty()) {
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }

    /**
     * Creates mLoadingDialog for this screen.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }


    private var mVerifiedDialog : VerifiedDialog? = null

    private var mViolatePermanentDialog : ViolatePermanentDialog? = null

    private var mViolateTemporaryDialog : ViolateTemporaryDialog? = null

    private var mViolateNumDialog : ViolateCouponNumDialog? = null

    private var grabSuccessDialog : GrabSuccessDialog? = null
}
