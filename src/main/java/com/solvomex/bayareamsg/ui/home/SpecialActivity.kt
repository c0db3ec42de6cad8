/*
 * Shows a subject detail screen with a toolbar, banner, title, description and one tabbed page per
 * topic. initDataAndView sets up the toolbar. initViewObserver then reads the "zxid" extra, asks
 * ContentViewModel for the subject detail and observes mSubjectDetail. When content arrives, it is
 * stored in bean, the header views are filled, and initTabAndPager builds matching tabs and
 * SpecialFragment pages linked in both directions. The toolbar share icon opens a
 * ShareBottomSheetDialog filled from bean, so sharing shows nothing until the detail has loaded.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Subject
import com.solvomex.bayareamsg.model.Topic
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager

class SpecialActivity :
        BaseActivity<

                ContentViewModel,

                        ViewDataBinding>() {

    override val mViewModel: ContentViewModel by viewModels()
    /**
     * Index of the page last selected in the pager; only onPageSelected updates it.
     */
    var currentIndex = 0
    /**
     * Subject detail from the last handled event. It stays null until the first one arrives, and
     * showShareDialog reads it.
     */
    var bean: Subject<Topic>? = null

    override fun createLoadTipDialog() {
        this.mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }.setBackIconIsShow(true)
            .setRightImgIsShow(true)
            .setToolBarTitle("专题")
            .setRightImgRes(R.mipmap.icon_share_top).setRightImgClickListener { showShareDialog() }


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_special
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    /**
     * One SpecialFragment per topic, in the same order as the tabs, so a tab position is also a
     * page index.
     */
    private val fragmentList = mutableListOf<SpecialFragment>()

    override fun initViewObserver() {
        super.initViewObserver()
        // The intent must carry a "zxid" string; the !! throws if it is missing. The same id is
        // appended to the share link later.
        val zxid = intent.getStringExtra("zxid")
        mViewModel.getSubjectDetail(zxid!!)
        mViewModel.mSubjectDetail.observe(this, Observer {
            // Only content that getContentIfNotHandled returns is applied; a null result skips the
            // whole update, tabs included.
            it.getContentIfNotHandled()?.let {
                bean = it
                GlideUtils.loadImage(this, it.bannerpicurl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, findViewById(R.id.BG))
                findViewById<TextView>(R.id.mTvTitle).text = it.title ?: "专题"
                // The description view is hidden when content is null or empty, so no blank text
                // line is shown.
                if (it.content.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.mTvDesc).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.mTvDesc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvDesc).text = it.content ?: ""
                }
                this.initTabAndPager(it.list)
            }
        })
    }

    /**
     * 加载Tab和ViewPager数据
     */
    private fun initTabAndPager(list: List<Topic>) {
        // Tabs and fragments are added in the same loop, so tab i and page i both belong to
        // list[i]. For example, three topics give tabs 0–2 and pages 0–2.
        for (i in 0 until list.size) {
            val tab = findViewById<XTabLayout>(R.id.titleIndicator)
                .newTab() //创建Tab按钮
            tab.text = list[i].title //设置Tab按钮的文本内容
            findViewById<XTabLayout>(R.id.titleIndicator).addTab(tab) //添加Tab按钮
            this.fragmentList.add(SpecialFragment(list[i].topicpk))
        }
        findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            // Tab-to-page direction: selecting the tab at position p shows page p.
            override fun onTabSelected(tab: XTabLayout.Tab) {
                findViewById<SViewPager>(R.id.contentViewPager).setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

        })
        findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                findViewById<SViewPager>(R.id.contentViewPager).setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })

        val viewPagerAdapter =
            IndicatorViewAdapter(supportFragmentManager, fragmentList)
        viewPagerAdapter.notifyDataSetChanged() //通知适配器，数据发生了变化，让它设置的页面刷新
        findViewById<SViewPager>(R.id.contentViewPager).adapter = viewPagerAdapter //设置适配器
        findViewById<SViewPager>(R.id.contentViewPager).setCanScroll(true) //允许滑动切换页面
        // The limit equals the number of topics, so every page is kept alive. With four topics,
        // all four fragments stay retained instead of being recreated when swiping.
        findViewById<SViewPager>(R.id.contentViewPager).offscreenPageLimit = list.size // 设置缓存界面的个数
        findViewById<SViewPager>(R.id.contentViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Page-to-tab direction. getTabAt finds a tab because there are as many tabs as pages.
            // Selecting that tab calls setCurrentItem on the page already shown, which raises no
            // new page selection, so the two listeners do not loop.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                this@SpecialActivity.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(position)!!
                    .select()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
    }

    /**
     * 分享专题
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    /**
     * The dialog is built on the first call and reused after that; while bean is null nothing is
     * shown.
     */
    private fun showShareDialog() {
        //分享
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object : ShareListener {
                override fun shareWX() {

                }

                override fun sharePYQ() {

                }

                override fun shareQQ() {
                }

                override fun shareWeiBo() {
                }

                override fun shareCopyLink() {
                }

                override fun dismiss() {
                }
            })
        }
        if (bean != null) {
            // The share link is H5Address.Z_HARE followed by the zxid extra; the title, text and
            // image come from the loaded subject.
            shareBottomSheetDialog!!.setContent(
                bean!!.title, bean!!.content,
                H5Address.Z_HARE + intent?.getStringExtra("zxid"), bean!!.bannerpicurl
            )
            shareBottomSheetDialog!!.show()
        }
    }

}
