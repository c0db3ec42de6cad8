/*
 * Builds an order screen with a toolbar and three tabs over a ViewPager of three OrderFragment
 * pages. Each page is created with a different constructor argument. Tab i pairs with page i only
 * because titles and fragments are added in the same order. Two listeners keep the tabs and pager
 * in step: picking a tab moves the pager, and a page change selects the matching tab and records
 * it in currentIndex.
 */
package com.solvomex.bayareamsg.ui.myservice.order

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

class OrderActivity : BaseActivity<OrderViewModel, ViewDataBinding>() {
    override val mViewModel: OrderViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.activity_reservation

    override fun getMViewModelVariableId(): Int = -1
    private val fragmentList = ArrayList<Fragment>()
    // Stores the dialog in the base class field mLoadingDialog, which the base activity uses to
    // show loading.
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        // The back icon calls onBackPressed, so it behaves like the system back action.
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true)
            .setToolBarTitle(R.string.order)
        initTabAndViewPager()
    }

    // Changes only in onPageSelected, so it follows swipes and tab taps alike.
    var currentIndex = 0
    private fun initTabAndViewPager() {

        // Tab position is used directly as the pager index, so these titles must stay in the same
        // order as the fragments added below.
        var list = listOf("全部", "待付款", "已完成")
        for (i in list.indices) {
            titleIndicator.newTab().let {
                it.text = list[i]
                titleIndicator.addTab(it)
            }
        }

        // Each page differs only by this argument, which OrderFragment receives.
        fragmentList.add(OrderFragment(-1))
        fragmentList.add(OrderFragment(50))
        fragmentList.add(OrderFragment(300))

        // With exactly three pages, this keeps every created page attached instead of rebuilding
        // it on swipe.
        contentViewPager.offscreenPageLimit = 3

        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })

        // The adapter gets the list after all three fragments are added, so the page count matches
        // the tab count.
        val adapter = IndicatorViewAdapter(
            supportFragmentManager,
            fragmentList
        )
        contentViewPager.adapter = adapter
        contentViewPager.setCanScroll(true)
        contentViewPager.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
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
                    // When a tab tap caused this page change, the tab is already selected, so
                    // onTabReselected, which is empty, ends the cycle.
                    titleIndicator.getTabAt(currentIndex)?.select()
                }
            })
        }
    }
}
