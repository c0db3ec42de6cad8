/*
 * Shows a gym page with a toolbar and three tabs above a swipeable pager of three
 * GYMCouponListFragment pages. initDataAndView gives the toolbar a back action and a title, then
 * builds the tabs and pages. Tabs and pages stay in step both ways: choosing a tab moves the
 * pager, and a page change selects the matching tab and records its position in currentIndex.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager

import kotlinx.android.synthetic.main.activity_reservation.*

class GYMCouponListActivity: BaseActivity<GYMCouponViewModel, ViewDataBinding>() {

    override val mViewModel: GYMCouponViewModel by viewModels()
    private val fragmentList = mutableListOf<Fragment>()
    // Set only by the page change listener, so it stays 0 until a page is selected.
    var currentIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_reservation
    }

    override fun getMViewModelVariableId(): Int =
        -1

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.gym)

        initTabAndViewPager()
    }

    private fun initTabAndViewPager() {
        val tabs = listOf("全部", "待使用", "已使用")
        for (index in tabs.indices){
            val tab: XTabLayout.Tab = titleIndicator.newTab()
            tab.text = tabs[index]
            titleIndicator.addTab(tab)
        }

        // Fragments are added in the same order as the tab labels, so tab position i shows page i.
        // Each fragment gets a different constructor argument.
        fragmentList.add(GYMCouponListFragment(0))
        fragmentList.add(GYMCouponListFragment(100))
        fragmentList.add(GYMCouponListFragment(200))
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })
        // The adapter takes fragmentList after all three fragments are added, so it has one page
        // for each tab.
        val indicatorViewAdapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        contentViewPager.adapter = indicatorViewAdapter

        contentViewPager.setCanScroll(true)
        // With three pages and a limit of 2, both pages beside the current one stay loaded, so
        // switching tabs keeps every fragment alive.
        contentViewPager.offscreenPageLimit = 2
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // getTabAt returns null for a position with no tab, so the check skips pages
                // beyond the three tabs.
                val tab = titleIndicator.getTabAt(position)
                if (tab != null) {
                    tab.select()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


}
