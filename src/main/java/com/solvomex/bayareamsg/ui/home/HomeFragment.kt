/*
 * Loads the channel list through HomeViewModel.getCategory, and on the first successful result
 * builds one tab and one page per channel, sorted by sortid, choosing the page type by zxtype. Two
 * listeners keep the tabs and the ViewPager in step: selecting a tab moves the pager, and swiping
 * a page selects its tab. fragmentList acts as the build-once guard. Once it is filled, later
 * results neither rebuild the pages nor show the error view. A failed first load shows the error
 * view, whose click requests the channels again.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.ui.search.SearchGoodsActivity
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 首页: the news channels as tabs, one page per channel (HomeVideoFragment for the video channel,
 * zxtype 1, HomeContentFragment for the others), and the search entry.
 */
class HomeFragment : BaseFragment<HomeViewModel, ViewDataBinding>() {

    companion object {
        /**
         * The tag is stored under "tag"; nothing in this class reads it back.
         */
        fun newInstance(tag: String): Fragment = HomeFragment().apply {
            arguments = Bundle().apply { putString("tag", tag) }
        }
    }

    override val mViewModel: HomeViewModel by viewModels()

    private val fragmentList = mutableListOf<Fragment>()

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        mTvSearch.click {
            startActivity(Intent(mActivity, SearchGoodsActivity::class.java))
        }
        // Shows the content view before requesting again; the mCategory observer then decides
        // between content and error.
        mStateLayout.setOnErrorClick {
            mStateLayout.showContentView()
            mViewModel.getCategory()
        }
        // The answer arrives in the mCategory observer registered in initViewObserver.
        mViewModel.getCategory()
    }

    override fun initViewObserver() {
        mViewModel.mCategory.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    mStateLayout.showContentView()
                    // Null data is treated as an empty list, so the content view shows with no
                    // tabs. fragmentList stays empty, so a later success can still build them.
                    initTabAndPager(it.data ?: emptyList())
                }
                Status.FAIL, Status.ERROR -> {
                    // Channels already on screen stay; only a first load shows the error.
                    if (fragmentList.isEmpty()) mStateLayout.showErrorView()
                }
                else -> {}
            }
        })
    }

    private fun initTabAndPager(list: List<Category>) {
        // Builds only once; a second success, for example after a retry, would otherwise add
        // duplicate tabs and pages.
        if (fragmentList.isNotEmpty()) return
        // For example, sortids 3, 1, 2 give the tab order 1, 2, 3. Tabs and fragmentList are
        // filled in the same loop, so a tab's position equals its page index.
        val channels = list.sortedBy { it.sortid }
        for (category in channels) {
            val tab = titleIndicator.newTab()
            tab.setText(category.channel)
            titleIndicator.addTab(tab)
            fragmentList.add(
                if (category.zxtype == 1) HomeVideoFragment(category.channel)
                else HomeContentFragment(category.channel)
            )
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })
        contentViewPager.adapter = IndicatorViewAdapter(childFragmentManager, fragmentList)
        // A limit equal to the page count keeps every channel page alive once created (5 channels
        // give a limit of 5), so switching back does not rebuild a page.
        contentViewPager.offscreenPageLimit = fragmentList.size
        contentViewPager.setCanScroll(true)
        contentViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Selecting a tab that is already selected only reaches onTabReselected, which
                // does nothing, so the two listeners do not call each other in a loop.
                titleIndicator.getTabAt(position)?.select()
            }
        })
    }
}
