/*
 * Hosts two tabs over a swipeable pager and keeps tab selection and page selection in step. Tabs
 * are built from a title list whose order must match the fragment list, so tab index 0 shows
 * ActivePositionFragment and index 1 shows NewsMediaFragment. Selecting a tab moves the pager, and
 * swiping the pager selects the matching tab and records its index in currentIndex.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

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

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_attention.*

class AttentionActivity : BaseActivity<AttentionViewModel, ViewDataBinding>() {

    override val mViewModel: AttentionViewModel by viewModels()

    // Filled only in initTabAndViewPager; each call there appends two more fragments.
    private val fragmentList = ArrayList<Fragment>()

    // Position last reported by onPageSelected; it stays 0 until the user changes page.
    var currentIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_attention
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true).setToolBarTitle(R.string.attention)

        initTabAndViewPager()
    }

    private fun initTabAndViewPager() {
        // Tab positions are used directly as pager indices, so this order must match the order in
        // which fragments are added below.
        val titles = listOf("活动阵地", "新闻媒体")
        for (index in titles.indices) {
            val indicatorTab = titleIndicator.newTab()
            indicatorTab.text = titles[index]
            titleIndicator.addTab(indicatorTab)
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }
        })
        fragmentList.add(ActivePositionFragment())
        fragmentList.add(NewsMediaFragment())
        val viewPagerAdapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        contentViewPager.adapter = viewPagerAdapter
        contentViewPager.setCanScroll(true)
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swiping selects the matching tab; for a position with no tab, getTabAt returns null
            // and the ?. skips the select.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                titleIndicator.getTabAt(position)?.select()
            }

        })
    }
}
