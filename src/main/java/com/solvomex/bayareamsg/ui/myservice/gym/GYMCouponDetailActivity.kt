/*
 * Shows the details of one user coupon. It reads an "id" extra, asks GYMCouponViewModel for that
 * coupon, and on success fills the card, status labels, colours and buttons from the returned
 * UserCoupon. Cancelling goes through a confirmation dialog that calls cancelCoupon. When the
 * cancel event arrives, the same coupon is requested again, so the screen redraws with its new
 * status. Below the card, a tab strip and a RecyclerView list the coupon's non-empty text
 * sections, and the shared isTabClick flag keeps tab selection and list scrolling in step.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.observerEvent
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.CouponType
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.CancelSignUpDialog
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_gym_coupon_detail.*

/**
 * Des：券详情
 */
class GYMCouponDetailActivity : BaseActivity<GYMCouponViewModel,ViewDataBinding>(){

    override val mViewModel : GYMCouponViewModel by viewModels()


    // Adapter for the text sections, created on the first render that has at least one section.
    private var mAdapter: RichTextAdapter? = null

    // Index of the first visible section the last time scrolling settled; the tab at this index
    // gets selected.
    private var lastPos = 0

    override fun getLayoutId(): Int = R.layout.activity_gym_coupon_detail

    override fun getMViewModelVariableId(): Int = -1

    override fun createLoadTipDialog() {

        mLoadingDialog = LoadingDialog(this)
    }

    // Only the toolbar is set up here; loading the coupon starts in initViewObserver.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        initToolbar()
    }

    override fun initViewObserver() {
        super.initViewObserver()
        /**
         * 获取券详情
         */
        var id = intent.getStringExtra("id")

        mViewModel.getUserCoupon(id)

        mViewModel.mUserCouponEvent.observe(this, Observer {

            when(it.status){
                Status.SUCCESS -> {
                    it.data?.let { it1 -> setDetailsInfo(it1) }
                }
                // An error result leaves the screen as it was.
                Status.ERROR ->{

                }
            }

        })

        /**
         * 取消使用
         */
        mViewModel.mCancelCouponEvent.observerEvent(this) {

            // Reloads the coupon after a cancel so setDetailsInfo runs again with the new status.
            // initTabAndRecyclerView returns early on that pass, so only the card, labels and
            // click handlers are refreshed.
            id?.let {
                mViewModel.getUserCoupon(it)
            }

        }


    }

    private fun setDetailsInfo(data: UserCoupon) {

        // The background is chosen by comparing couponname with the SITE type name; any other name
        // gets the solo background.
        if (data.couponname ==CouponType.SITE.typeName()){
            BG.setImageResource(R.mipmap.bg_details_site)
        }else{
            BG.setImageResource(R.mipmap.bg_details_solo)
        }

        mTitle.text = data.name

        mDesc.text = data.usedesc

        mValid.text = "有效期至：${data.validtime}"

        // The badge shows only when isviolate equals exactly 1.
        isviolate.visibility = if (data.isviolate == 1) View.VISIBLE else View.GONE

        mSTitle.text = data.couponname

        // For status 150 or 180 an empty URL is passed, so the gray placeholder shows. Otherwise
        // couponbackpic is loaded, with an empty string when it is null.
        GlideUtils.loadImage(this,if (data.status == 150 || data.status == 180) "" else data.couponbackpic ?: "", R.mipmap.bg_coupon_gray,R.mipmap.bg_coupon_gray,mIcon)

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        use.setBackgroundColor(Color.parseColor(data.couponcolor))

         // Status 100 shows the button row and hides the stamp image, and every other status does
         // the reverse. For example, status 200 hides btnll and shows state with icon_used.
         state.visibility = if (data.status == 100) View.GONE else View.VISIBLE
         btnll.visibility = if (data.status == 100) View.VISIBLE else View.GONE


        // Codes: 100 waiting, 150 cancelled, 200 used, 180 expired. Any other value keeps whatever
        // text, colours and alpha the views already had.
        when(data.status){

            /**
             * 待使用
             */
            100 -> {
                mBtn.text = "待使用"
                mTvTitle.text ="待使用"
                mTitle.setTextColor(resources.getColor(R.color.color_333333))
                mValid.setTextColor(resources.getColor(R.color.color_F56B2E))
                card.alpha =  1f
            }

            /**
             * 已取消
             */
            150 -> {
                mBtn.text = "已取消"
                mTvTitle.text = "已取消"
                mTitle.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mValid.setTextColor(resources.getColor(R.color.color_A7A7A7))

                state.setImageResource(R.mipmap.icon_cancel)

                card.alpha =  1f


                // This overrides the gray placeholder request made above with the same image, set
                // directly.
                mIcon.setImageResource(R.mipmap.bg_coupon_gray)

            }
            /**
             * 已使用
             */
            200 -> {
                mBtn.text = "已使用"
                mTvTitle.text = "已使用"
                mTitle.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mValid.setTextColor(resources.getColor(R.color.color_A7A7A7))

                state.setImageResource(R.mipmap.icon_used)

                // Only used coupons are dimmed, to 0.7 alpha; the other known statuses reset it to
                // 1.
                card.alpha =  0.7f

            }

            /**
             * 已过期
             */
            180 -> {
                mBtn.text = "已过期"
                mTvTitle.text = "已过期"
                mTitle.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mValid.setTextColor(resources.getColor(R.color.color_A7A7A7))

                state.setImageResource(R.mipmap.icon_past)

                card.alpha =  1f

                mIcon.setImageResource(R.mipmap.bg_coupon_gray)

            }

        }

        // Runs on every render, after the views above are filled, so the handlers receive the
        // latest data.
        initClickListener(data)

        initTabAndRecyclerView(data)
    }

    private fun initClickListener(data:UserCoupon) {

        /**
         * 去使用
         */
        use.click {
//            跳转页面
            startActivity(Intent(this, GYMActivity::class.java))
        }

        /**
         * 取消使用
         */
        cancel.click {
            showCancelUseDialog(data)
        }

    }

    // Created on the first cancel tap and reused after that.
    private var mCancelUseDialog : CancelSignUpDialog? = null

    private fun showCancelUseDialog(data: UserCoupon) {
        // Texts and the confirm action are set only when the dialog is created, so the action
        // keeps the xid of the coupon passed at that time.
        if (mCancelUseDialog == null){
            mCancelUseDialog = CancelSignUpDialog(this)
            mCancelUseDialog?.setTip("取消用券")
            mCancelUseDialog?.setContent("取消用券后将不能使用该券，确认取消吗？")
            mCancelUseDialog?.setmConfirm("确认")
            mCancelUseDialog?.setmTvCancel("再想想")
            mCancelUseDialog?.setmTvCancelColor(R.color.color_333333)
            // The result of the request comes back through mCancelCouponEvent, which triggers the
            // reload above.
            mCancelUseDialog?.onConfirmClick = {
                mViewModel.cancelCoupon(data.xid)
            }
        }

        mCancelUseDialog?.show()
    }

    // False while the list is being scrolled, so a tab selected because of scrolling does not
    // scroll the list back. It is true again once scrolling is idle or a selection has been
    // handled.
    private var isTabClick: Boolean = true//是否是Tab点击
    private var isInit = true
    // isInit makes this build the tabs, listeners and adapter only once, on the first successful
    // render.
    private fun initTabAndRecyclerView(data: UserCoupon) {
        if (!isInit){
            return
        }else{
            isInit = false
        }

        val mTabs = arrayListOf<Rich>()
        // Sections are added in a fixed order and empty ones are skipped, so tab index equals list
        // position. For example, if attention is empty but the other two are set, "用券规则" becomes
        // tab 0 and "失约说明" tab 1.
        if (!data.attention.isNullOrEmpty()) mTabs.add(Rich("抢券须知",data.attention)) // 抢券须知
        if (!data.usememo.isNullOrEmpty()) mTabs.add(Rich("用券规则",data.usememo)) // 用券规则
        if (!data.violatememo.isNullOrEmpty()) mTabs.add(Rich("失约说明",data.violatememo)) // 失约说明

        for (i in 0 until mTabs.size) {
            titleIndicator.run { this.addTab(this.newTab().apply { text = mTabs[i].title }) }
        }

        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                if (isTabClick) {
                    // Collapses the app bar, then jumps the list to the section at the tapped
                    // tab's index.
                    appBarLayout.setExpanded(false)
                    mRecyclerView.scrollToPosition(tab.position)
                }
                // The flag is reset after a scroll-driven selection as well, so the next tap
                // scrolls again.
                isTabClick = true
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })

        val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.apply {
            layoutManager = linearLayoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTabClick) {
                        // Example: if scrolling stops with item 2 first visible, tab 2 is
                        // selected. Its onTabSelected sees isTabClick false and does not scroll.
                        val first = linearLayoutManager.findFirstVisibleItemPosition()
                        lastPos = first
                        titleIndicator.getTabAt(lastPos)?.select()
                    }
                    // Dragging or settling sets the flag false, and idle sets it true. It is
                    // written after the select call above, so that selection still sees false.
                    isTabClick = newState == RecyclerView.SCROLL_STATE_IDLE
                }
            })
        }
        // With no sections, no adapter is attached and the list stays empty.
        if (mTabs.isNotEmpty()){

            if (mAdapter == null) {
                // The adapter gets its own mutable copy of the section list.
                mAdapter = RichTextAdapter(this,mTabs.toMutableList())
                mRecyclerView.adapter = mAdapter
            } else {
                mAdapter?.setNewData(mTabs.toMutableList())
            }

        }
    }

    private fun initToolbar() {
        // mToolbar is cast to Toolbar. The back icon calls onBackPressed, and the title is left
        // empty.
        RPToolbar.newBuilder(mToolbar as Toolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("")
    }
}
