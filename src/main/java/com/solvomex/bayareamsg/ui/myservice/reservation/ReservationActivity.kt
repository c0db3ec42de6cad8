/*
 * Shows three ReservationFragment pages in a ViewPager under an XTabLayout with matching titles.
 * initDataAndView sets up the toolbar, whose back icon calls onBackPressed, and then builds the
 * tabs and pages in the same order, so a tab's position is also its page index. Two listeners keep
 * them in step: selecting a tab moves the pager, and a page change selects the matching tab and
 * stores its position in currentIndex.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import android.view.View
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
import kotlinx.android.synthetic.main.activity_reservation.*

class ReservationActivity : BaseActivity<ReservationViewModel, ViewDataBinding>() {
    override val mViewModel: ReservationViewModel by viewModels<ReservationViewModel>()
    private val fragmentList = mutableListOf<Fragment>()
    // Holds the index of the page last reported by onPageSelected, and stays 0 until the pager
    // first changes page.
    var currentIndex = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_reservation
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }


    override fun createLoadTipDialog() {
        // Gives the base class a LoadingDialog bound to this activity to use as its loading tip.
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar
            .newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.reservation)
        initTabAndViewPager()
    }

    private fun initTabAndViewPager() {
        var tabAry = listOf("全部", "已预约", "已完成")
        for (i in tabAry.indices) {
            var newTab = titleIndicator.newTab()
            newTab.text = tabAry[i]
            titleIndicator.addTab(newTab)
        }

        // Fragments must be added in the same order as tabAry, because the pager maps tab position
        // to list index. Each fragment is built with its own value: -1, 100 or 200.
        fragmentList.add(ReservationFragment(-1))
        fragmentList.add(ReservationFragment(100))
        fragmentList.add(ReservationFragment(200))
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.setCurrentItem(tab.position)

            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })

        val fragmentAdapter = IndicatorViewAdapter(supportFragmentManager, this.fragmentList)
        contentViewPager.adapter = fragmentAdapter
        contentViewPager.setCanScroll(true)
        // With a limit of 3 and only three pages, no page's view is torn down when the user swipes
        // away from it.
        contentViewPager.offscreenPageLimit = 3
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                var tab = titleIndicator.getTabAt(position)
                // Selecting the tab fires onTabSelected, which asks the pager for the page it is
                // already on, so the two listeners do not loop.
                tab?.select()
            }

        })
    }
}
