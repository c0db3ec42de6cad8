/*
 * Runs the collections screen: three pages (news, activities, courses) in a ViewPager kept in step
 * with a tab strip, plus a manage mode that shows checkboxes and a delete bar. The right toolbar
 * text toggles manage mode through the view model. The select-all box and delete button act on the
 * current page, and delete is sent over EventBus as a DeleteEvent. The pages answer with
 * IsAllCheckedEvent and HasCheckedEvent, which update the select-all box and the delete button.
 * The EventBus registration made in initDataAndView is undone in onDestroy.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.event.checkbox.DeleteEvent
import com.solvomex.bayareamsg.model.event.checkbox.HasCheckedEvent
import com.solvomex.bayareamsg.model.event.checkbox.IsAllCheckedEvent
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager
import kotlinx.android.synthetic.main.activity_collect.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 收藏页面
 *
 */
class CollectActivity : BaseActivity<CollectViewModel, ViewDataBinding>() {

    override val mViewModel: CollectViewModel by viewModels()

    override fun getLayoutId(): Int {// 获取到绑定的 布局文件
        return R.layout.activity_collect
    }

    override fun getMViewModelVariableId(): Int {// 获取到 viewModel绑定的id值：本页面不绑定
        return -1
    }

    override fun initDataAndView() {//初始化数据和view
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }.setBackIconIsShow(true)
            .setToolBarTitle(R.string.collect)
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // events only between these two calls.
        EventBus.getDefault().register(this)
        initTabAndViewPager()
        mTvRightText.text = "管理"
        mTvRightText.setTextColor(Color.BLACK)
        mTvRightText.click {
            // The if both runs side effects and yields the new visibility. Leaving manage mode
            // hides the checkboxes and clears select-all. Entering it starts with delete disabled
            // because nothing is checked yet.
            mRlManager.visibility = if (mRlManager.visibility == View.VISIBLE) {
                mTvRightText.text = "管理"
                mViewModel.setCheckBoxVisible(false)
                mCbSelectAll.isChecked = false
                View.GONE
            } else {
                mViewModel.setCheckBoxVisible(true)
                mTvRightText.text = "取消"
                setDeleteEnabled(false)
                View.VISIBLE
            }
        }
        mCbSelectAll.setOnCheckedChangeListener { compoundButton, isSelect ->
            Tracker.onCheckedChanged(compoundButton, isSelect)
            // Only user taps pass this check. Programmatic changes, such as selectAll applying an
            // IsAllCheckedEvent or a reset to false, don't push select-all back to the view model
            // and don't touch the delete state.
            if (!compoundButton.isPressed) return@setOnCheckedChangeListener
            setDeleteEnabled(isSelect)
            mViewModel.setAllCheckBox(isSelect)
        }
        mTvDelete.click {
            // The page index is turned into the code each page's fragment is built with in
            // initTabAndViewPager: page 0 gives 3, page 1 gives 1 and page 2 gives 2. Any other
            // index posts nothing.
            when (contentViewPager.currentItem) {
                0 -> {
                    EventBus.getDefault().post(DeleteEvent(3))
                }
                1 -> {
                    EventBus.getDefault().post(DeleteEvent(1))
                }
                2 -> {
                    EventBus.getDefault().post(DeleteEvent(2))
                }
            }
        }

    }

    /**
     * Performs the same reset as leaving manage mode, but leaves the delete button's state as it
     * is.
     */
    fun hideDeleteManger() {
        mTvRightText.text = "管理"
        mViewModel.setCheckBoxVisible(false)
        mCbSelectAll.isChecked = false
        mRlManager.visibility = View.GONE
    }

    /**
     * Updated in onPageSelected; the delete handler reads contentViewPager.currentItem instead.
     */
    var currentIndex = 0 //0：是新闻；1：是活动；2：是课程
    private fun initTabAndViewPager() {
        val tabList = listOf<String>("新闻", "活动", "课程")
        titleIndicator.setxTabDisplayNum(3) //设置一页显示多少个

        for (i in tabList.indices) {
            val tab = titleIndicator.newTab()
            tab.text = tabList[i]
            titleIndicator.addTab(tab)
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            // Moves the pager to the tab and fully resets manage mode, so checkboxes or select-all
            // state from the previous page don't carry over.
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
                mTvRightText.text = "管理"
                mRlManager.visibility = View.GONE
                mViewModel.setCheckBoxVisible(false)
                mCbSelectAll.isChecked = false
                setDeleteEnabled(false)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })

        // The order of adding sets each page index, so it must match the tab order and the
        // index-to-code mapping in the delete handler.
        fragmentList.add(
            NewsCollectFragment(3)
        )
        fragmentList.add(
            MovableCollectFragment(1)
        )
        fragmentList.add(
            CourseCollectFragment(2)
        )
        // 2、设置 ViewPager的  对应的adapter
        val viewPagerAdapter = IndicatorViewAdapter(
            supportFragmentManager, fragmentList
        )
        contentViewPager.adapter = viewPagerAdapter
        contentViewPager.setCanScroll(true)
        // With three pages, this limit keeps all three fragments in memory while switching between
        // them.
        contentViewPager.offscreenPageLimit = 3
        // 4、ViewPager 设置页面滑动监听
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
                // Selecting the tab calls back into onTabSelected, which sets the same item again
                // and resets manage mode, so swiping also leaves manage mode.
                titleIndicator.getTabAt(position)?.select()
            }
        })
    }

    /**
     * Initialised when the activity is constructed, so it already exists when initTabAndViewPager
     * fills it.
     */
    private val fragmentList = mutableListOf<Fragment>()
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectAll(eventIs: IsAllCheckedEvent) {
        mCbSelectAll.isChecked = eventIs.isChecked
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hasChecked(hasChecked: HasCheckedEvent) {
        // Delete is enabled while the current page reports at least one checked item.
        setDeleteEnabled(hasChecked.has)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setDeleteEnabled(enabled: Boolean) {
        // Delete taps are accepted only while enabled. The enabled look uses the darker text and a
        // 60×60 px icon; the disabled look uses grey text and a 50×50 px icon.
        mTvDelete.isClickable = enabled
        if (enabled) {
            mTvDelete.setTextColor(resources.getColor(R.color.color_333333))
            val drawable = resources.getDrawable(R.mipmap.icon_delete_porfile)
            drawable.setBounds(0, 0, 60, 60)
            mTvDelete.setCompoundDrawables(drawable, null, null, null)
        } else {
            mTvDelete.setTextColor(resources.getColor(R.color.color_A7A7A7))
            val drawable = resources.getDrawable(R.mipmap.icon_delete_all)
            drawable.setBounds(0, 0, 50, 50)
            mTvDelete.setCompoundDrawables(drawable, null, null, null)
        }
    }


    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus delivering events to an activity
        // that is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
