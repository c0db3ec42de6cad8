/*
 * Shows two fragment pages in a swipeable view pager under a tab strip, with a toolbar whose back
 * icon calls onBackPressed. Tabs and pages stay in step both ways: choosing a tab moves the pager,
 * and a page change selects the matching tab and records its position in currentIndex. The first
 * page shown comes from the "pos" intent extra.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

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

class WalletActivity : BaseActivity<WalletViewModel, ViewDataBinding>() {

    override val mViewModel: WalletViewModel by viewModels()
    override fun getMViewModelVariableId(): Int = -1
    override fun getLayoutId(): Int =
        R.layout.activity_reservation
    // Page i belongs under tab i, so this list and the titles must be filled in the same order.
    private val fragmentList = ArrayList<Fragment>()

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.wallet)
        initTabAndViewPager()
    }

    private fun initTabAndViewPager() {
        val titles = listOf("\u7968\u52a1", "\u8ba2\u573a")
        for (i in titles.indices) {
            val tab: XTabLayout.Tab = titleIndicator.newTab()
            tab.text = titles[i]
            titleIndicator.addTab(tab)
        }
        fragmentList.add(WalletFragment(10))
        fragmentList.add(SessionsFragment(20))
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                // The tab position is used directly as the page index.
                contentViewPager.currentItem = tab.position
            }

        })
        val indicatorViewAdapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        contentViewPager.adapter = indicatorViewAdapter
        contentViewPager.setCanScroll(true)
        // With only two pages, a limit of 2 keeps both pages alive while swiping between them.
        contentViewPager.offscreenPageLimit = 2
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex=position
                // The onTabSelected this triggers sets the pager to the page it already shows.
                titleIndicator.getTabAt(position)?.select()
            }

        })
        // Falls back to the first page when "pos" is absent.
        contentViewPager.currentItem=intent.getIntExtra("pos",0)
    }

    // Stays 0 until the pager reports a page selection.
    var currentIndex=0

}
