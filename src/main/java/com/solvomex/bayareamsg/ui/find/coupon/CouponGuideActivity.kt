/*
 * Shows a coupon guide screen whose toolbar title and three tabs depend on the "type" intent
 * extra, with a ViewPager holding one CouponGuideFragment per tab. Each tab's Rich item supplies
 * the couponname and runstatus passed to its fragment, so tab index and page index always match.
 * Tapping a tab moves the pager, and the page change listener then marks only the matching tab as
 * selected and redraws the tab list.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import kotlinx.android.synthetic.main.activity_coupon_guide.*

class CouponGuideActivity : BaseActivity<CouponViewModel, ViewDataBinding>() {
    // These are the values compared against the "type" extra, and only HISTORY changes behaviour.
    companion object {
        // 拢券预告
        const val NOTICE = "notice"
        // 拢券历史
        const val HISTORY = "history"
    }
    private var couponGuideTabAdapter: CouponGuideTabAdapter? = null
    override fun getMViewModelVariableId(): Int = -1

    override val mViewModel by viewModels<CouponViewModel>()

    var currentIndex = 0

    // Holds one fragment per tab, added in tab order by initTabAndRecyclerView.
    private val fragmentList: MutableList<Fragment> = mutableListOf()


    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_guide
    }

    override fun initDataAndView() {
        // 页面跳转类型，是抢捡预告还是抢券历史
        val pageType = intent.getStringExtra("type") ?: NOTICE
        val title = if (pageType == HISTORY) "抢券历史" else "抢券预告"


        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(title)

        tabRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        initTabAndRecyclerView(pageType)
    }

    private fun initTabAndRecyclerView(pageType: String) {
        val tabList = mutableListOf<Rich>()
        // 标签数据
        if (pageType == HISTORY) {
            tabList.add(
                Rich(
                    "全部历史", "", runstatus = 303,
                    isSelect = true
                )
            )
            tabList.add(
                Rich(
                    "单人券历史", "", couponname = "单人券", runstatus = 303,
                )
            )
            tabList.add(
                Rich(
                    "场地券历史", "", couponname = "场地券", runstatus = 303,
                )
            )
        } else {
            tabList.add(
                Rich(
                    "全部预告", "", runstatus = 300, isSelect = true
                )
            )
            tabList.add(
                Rich(
                    "单人券预告", "", couponname = "单人券", runstatus = 300
                )
            )
            tabList.add(
                Rich(
                    "场地券预告", "", couponname = "场地券", runstatus = 300
                )
            )
        }


        // The adapter gets a new list but shares the same Rich objects, so isSelect changes made
        // through its mData also show in tabList.
        couponGuideTabAdapter = CouponGuideTabAdapter(this, tabList.toMutableList()).apply {
            onItemClick = {position ->
                contentViewPager.setCurrentItem(position)
            }
        }
        // This three-column grid replaces the horizontal LinearLayoutManager set in
        // initDataAndView, giving each of the three tabs one column.
        tabRecyclerView.layoutManager = GridLayoutManager(this, 3)
        tabRecyclerView.adapter = couponGuideTabAdapter


        for (position in tabList.indices) {
            fragmentList.add(CouponGuideFragment(tabList[position].couponname, tabList[position].runstatus))
        }
        val adapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        adapter.notifyDataSetChanged()
        // Keeping as many offscreen pages as there are tabs means no page is destroyed when
        // switching between them.
        contentViewPager.offscreenPageLimit = tabList.size
        contentViewPager.adapter = adapter
        contentViewPager.setCanScroll(true)
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Runs for swipes and for tab taps, since setCurrentItem fires it when the page
            // changes. It sets isSelect true only for the tab at position and then redraws every
            // row.
            override fun onPageSelected(position: Int) {
                for (i in 0 until couponGuideTabAdapter!!.mData.size) {
                    for (j in 0 until couponGuideTabAdapter!!.mData.size) {
                        couponGuideTabAdapter!!.mData[j].isSelect = j == position
                    }
                    couponGuideTabAdapter!!.notifyDataSetChanged()
                }
            }
        })
    }


}
