/*
 * Builds a map home screen with a search box and a map icon that each open another activity, a
 * five-column grid of GYM categories, and a three-tab strip above a pager of CouponCenterFragment
 * pages. The categories are requested from the view model when observers are set up and again on
 * every resume. A successful result fills the grid and rebuilds the tabs and pages. An error or
 * failure switches the state layout to its error view. Views are looked up through view!!, so
 * every method here needs the fragment's view to exist.
 */
package com.solvomex.bayareamsg.ui.map

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.google.android.material.appbar.AppBarLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.ui.find.coupon.CouponCenterFragment
import com.solvomex.bayareamsg.ui.find.gym.GYMCategoryAdapter
import com.solvomex.bayareamsg.ui.map.model.MapModelActivity
import com.solvomex.bayareamsg.ui.map.search.SearchMapActivity
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager

class MapFragment : BaseFragment<MapViewModel, ViewDataBinding>() {

    override val mViewModel: MapViewModel by viewModels()

    var currentIndex = 0

    private var gymCategoryAdapter: GYMCategoryAdapter? = null

    /**
     * Holds one page per tab; it is cleared before refilling so that repeated successful loads do
     * not append duplicate pages.
     */
    private val fragmentList: MutableList<Fragment> = ArrayList()
    private var couponCenterTabAdapter: MapTabAdapter? = null
    /**
     * Kept so the previous listener can be removed before a new one is added; otherwise each
     * successful load would stack another listener on the pager.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    companion object {
        const val MAP_TAG = "MAP"
        /**
         * Puts the given tag into the arguments under the key "tag".
         */
        fun newInstance(tag: String): MapFragment {
            val bundle = Bundle()
            val fragment = MapFragment()
            bundle.putString("tag", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Sets the layout managers before any data arrives, so adapters attached later already have
     * one: five columns for categories and three for the three tab titles.
     */
    override fun initDataAndView() {
        initClickListener()
        view!!.findViewById<RecyclerView>(R.id.gymCategoryRV)
            .layoutManager = GridLayoutManager(mActivity, 5)
        view!!.findViewById<RecyclerView>(R.id.mTabRecyclerView)
            .layoutManager = GridLayoutManager(mActivity, 3)
    }

    /**
     * Refetches on every resume, so the categories reload after returning from the search or map
     * activity.
     */
    override fun onResume() {
        super.onResume()
        setData()
    }

    /**
     * A null or empty list leaves the grid as it is. The first non-empty list creates and attaches
     * the adapter, and later lists replace its data through setNewData.
     */
    fun setGYMCategoryList(data: List<GYMCategory>?) {
        if (!data.isNullOrEmpty()) {
            if (gymCategoryAdapter == null) {
                gymCategoryAdapter = GYMCategoryAdapter(mActivity, data.toMutableList(), false)
                view!!.findViewById<RecyclerView>(R.id.gymCategoryRV).adapter = gymCategoryAdapter
            } else {
                gymCategoryAdapter!!.setNewData(data.toMutableList())
            }
        }
    }

    private fun initClickListener() {
        view!!.findViewById<EditText>(R.id.mEdtSearch).click {
            startActivity(Intent(context, SearchMapActivity::class.java))
        }

        view!!.findViewById<TextView>(R.id.mMapIcon).click {
            startActivity(Intent(context, MapModelActivity::class.java))
        }
    }

    private fun setData() {
        mViewModel.getGYMCategory()
    }

    private fun initTabAndRecyclerView() {
        val titleList: MutableList<Rich> = ArrayList()
        titleList.add(Rich("体育运动", "", isSelect = true))
        titleList.add(Rich("文化艺术", ""))
        titleList.add(Rich("旅游观光", ""))

        val mData = titleList.toMutableList()
        couponCenterTabAdapter = MapTabAdapter(mActivity, mData)
        view!!.findViewById<RecyclerView>(R.id.mTabRecyclerView).adapter = couponCenterTabAdapter
        // The clicked position is used directly as the pager index, so tab order must match page
        // order in fragmentList.
        couponCenterTabAdapter!!.onItemClick = {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
            view!!.findViewById<SViewPager>(R.id.contentViewPager).currentItem = it
        }
        // One page fragment per tab
        fragmentList.clear()
        for (i in titleList.indices) {
            // Page i gets i as a string, so the three titles give "0", "1" and "2".
            fragmentList.add(CouponCenterFragment(i.toString()))
        }
        val indicatorViewAdapter = IndicatorViewAdapter(childFragmentManager, fragmentList)
        indicatorViewAdapter.notifyDataSetChanged()
        // With three titles the limit is 3, which keeps every page alive while switching tabs.
        view!!.findViewById<SViewPager>(R.id.contentViewPager).offscreenPageLimit = titleList.size
        view!!.findViewById<SViewPager>(R.id.contentViewPager).adapter = indicatorViewAdapter
        view!!.findViewById<SViewPager>(R.id.contentViewPager).setCanScroll(true)
        pageChangeListener?.let { view!!.findViewById<SViewPager>(R.id.contentViewPager).removeOnPageChangeListener(it) }
        pageChangeListener = object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Mark the tab of the selected page as selected
            override fun onPageSelected(position: Int) {
                for (i in couponCenterTabAdapter!!.mData.indices) {
                    for (j in couponCenterTabAdapter!!.mData.indices) {
                        // Only the entry whose index equals the selected page ends up selected.
                        // For example, position 1 selects the second tab and deselects the other
                        // two before the adapter redraws.
                        couponCenterTabAdapter!!.mData[j].isSelect = j == position
                    }
                    couponCenterTabAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        view!!.findViewById<SViewPager>(R.id.contentViewPager).addOnPageChangeListener(pageChangeListener!!)
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    /**
     * Starts a fetch, then sets up the error and empty retry actions, which refetch and show the
     * content view. It then observes the category result with the fragment as lifecycle owner.
     * Statuses other than SUCCESS, ERROR and FAIL fall through the when without any action.
     */
    override fun initViewObserver() {
        mViewModel.also { vm ->
            setData()
            view!!.findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
                setData()
                view!!.findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            }
            view!!.findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
                setData()
                view!!.findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            }
            vm.mGYMCategoryList.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        setGYMCategoryList(it.data)
                        // Tabs and pages are rebuilt on every success, not only the first, which
                        // is why both the fragment list and the page listener are reset inside.
                        initTabAndRecyclerView()
                    }
                    Status.ERROR, Status.FAIL -> {
                        view!!.findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.fragment_map

    override fun getMViewModelVariableId() = -1
}
