/*
 * Shows one media source's page: a header with its name and icon, a follow button, a share action
 * and two tabs, each backed by a MediaFragment. The media key, name, icon and follow state come
 * from the intent extras "mediapk", "media", "mediaIcon" and "isFocus". isFocus holds the follow
 * state. It is written by the intent, by the view model's focus result and by EventBus events, and
 * setAttention repaints the button after every write. The activity registers on EventBus in
 * initDataAndView and unregisters in onDestroy.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.event.MediaFocusEvent
import com.solvomex.bayareamsg.model.event.MediaUpdateEvent
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import kotlinx.android.synthetic.main.activity_media.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.activity.viewModels

class MediaActivity : BaseActivity<ContentViewModel, ViewDataBinding>() {
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        val pk = this.intent?.getStringExtra("mediapk")
        if (pk != null) {
            mViewModel.getMediaInfo(pk)
            // Clears any earlier observers first, so repeated refresh events do not each leave
            // another observer that repaints the button.
            mViewModel.mMediaInfodData.removeObservers(this)
            mViewModel.mMediaInfodData.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let {
                            // Only a SUCCESS result with non-null data updates the state. Other
                            // statuses leave the button as it is.
                            isFocus = it.isfocus
                            setAttention(isFocus)
                        }
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_media
    }

    override val mViewModel: ContentViewModel by viewModels()
    override fun getMViewModelVariableId() = -1

    /**
     * Treated as a flag by setAttention: 0 means not followed, and any other value means followed.
     */
    private var isFocus = 0
    override fun initDataAndView() {
        // The matching unregister is in onDestroy. Events posted before this call do not reach
        // this activity.
        EventBus.getDefault().register(this)
        RPToolbar.newBuilder(mToolbar as Toolbar)
                .setBackImgClickListener {
                    onBackPressed()
                }
                .setBackIconIsShow(true)
                .setRightImgIsShow(true)
                .setRightImgRes(R.mipmap.icon_share_top)
                .setRightImgClickListener {
                    showShareDialog()
                }

        // A missing extra defaults to 0, so the button starts in the not-followed style.
        isFocus = intent.getIntExtra("isFocus", 0)
        setAttention(isFocus)
        mBtnInfoAttention.click {
            val pk = this.intent?.getStringExtra("mediapk")
            if (pk != null) {
                // Sends the current state, not the target state. The new value arrives through
                // mFocus in initViewObserver, which then repaints the button.
                mViewModel.focus(isFocus, pk)
            }
        }

        initTabAndPager()
    }

    /**
     * Reuses this activity for another media source. Only the header, the follow state and the
     * fragments' key are refreshed here; the tabs and fragments are not rebuilt.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            intent.getStringExtra("media")?.let {
                mTvTitle.text = it
                mTvInfoMedia.text = it
            }
            intent.getStringExtra("mediaIcon")?.let {
                GlideUtils.loadCircleImage(this, it, R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, mIvInfoIcon)
            }
            val pk = intent.getStringExtra("mediapk")
            if (pk != null) {
                // The new "mediapk" and the visible tab go out as MediaUpdateEvent for the
                // fragments to react to. setIntent is called, so other reads of this.intent
                // see the extras of the latest intent.
                EventBus.getDefault().post(MediaUpdateEvent(pk, currentIndex))
            }
        }

        // Reads the follow state from the new intent too. A missing extra resets it to 0.
        if (intent != null) {
            isFocus = intent.getIntExtra("isFocus", 0)
            setAttention(isFocus)
        }
    }

    override fun onStart() {
        super.onStart()
        // Repaints the header from whatever intent is current, which after onNewIntent is the
        // latest one.
        val media = this.intent?.getStringExtra("media")
        if (media != null) {
            mTvTitle.text = media
            mTvInfoMedia.text = media
        }

        val mediaIcon = this.intent?.getStringExtra("mediaIcon")
        if (mediaIcon != null) {
            GlideUtils.loadCircleImage(
                    this,
                    mediaIcon,
                    R.drawable.pay_unclick_bg,
                    R.drawable.pay_unclick_bg,
                    mIvInfoIcon
            )
        }
    }

    /**
     * Index of the visible page. onPageSelected keeps it current, and onNewIntent sends it in
     * MediaUpdateEvent.
     */
    var currentIndex = 0
    private fun initTabAndPager() {
        val tabTitles: List<String> = listOf("新闻", "视频")
        // Each title gets one tab and one fragment at the same index, so tab position, page
        // position and fragment index all match.
        for (i in tabTitles.indices) {
            val newTab = titleIndicator.newTab()
            newTab.text = tabTitles[i]
            titleIndicator.addTab(newTab)

            // Fragments get the key from the intent present at setup. Later keys reach them only
            // through MediaUpdateEvent.
            val mediapk = intent.getStringExtra("mediapk")
            fragmentList.add(MediaFragment(mediapk, i))
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })

        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })

        val contentViewPagerAdapter = IndicatorViewAdapter(
                supportFragmentManager, fragmentList
        )
        contentViewPagerAdapter.notifyDataSetChanged()

        contentViewPager!!.adapter = contentViewPagerAdapter
        contentViewPager!!.setCanScroll(true)
        contentViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // Keeps the tabs following swipes, while the tab listener above moves the pager on
                // taps. Selecting the page that is already shown does not trigger a new page
                // change, so the two listeners do not loop.
                titleIndicator.getTabAt(position)!!.select()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun initViewObserver() {
        super.initViewObserver()
        mViewModel.mFocus.observe(this, Observer {
            // Acts only when contentIfNotHandled yields a value. A true result becomes 1 and a
            // false result becomes 0.
            it.contentIfNotHandled?.let {
                isFocus = if (it)
                    1
                else
                    0

                setAttention(isFocus)
                val pk = this.intent.getStringExtra("mediapk")
                // Tells other subscribers about the change. This activity is registered too, so
                // onFocusChanged receives the event and applies the same value again.
                EventBus.getDefault().post(MediaFocusEvent(pk, isFocus))
            }
        })
    }

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    /**
     * Filled once in initTabAndPager, with one fragment per tab, and handed to the pager adapter.
     */
    private val fragmentList: MutableList<MediaFragment> = ArrayList()
    private fun showShareDialog() {
        // Builds the dialog on first use and reuses it afterwards. The content is set again before
        // each show, so it always reflects the current intent's media.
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

        val pk = this.intent?.getStringExtra("mediapk")
        MainActivity.shareId = pk!!
        shareBottomSheetDialog!!.setContent(
                this.intent?.getStringExtra("media"),
                this.intent?.getStringExtra("media"),
                H5Address.M_SHARE + pk,
                this.intent?.getStringExtra("mediaIcon")
        )
        shareBottomSheetDialog!!.show()
    }

    private fun setAttention(focus: Int) {
        // Only 0 gets the first label, white text and the filled background. Any other value, for
        // example 1, gets the second label, grey text and the skeleton background.
        if (focus == 0) {
            mBtnInfoAttention.text = "关注"
            mBtnInfoAttention.setTextColor(this.resources.getColor(R.color.white))
            mBtnInfoAttention.background = this.resources.getDrawable(R.drawable.btn_attention_bg)
        } else {
            mBtnInfoAttention.text = "已关注"
            mBtnInfoAttention.setTextColor(this.resources.getColor(R.color.color_A7A7A7))
            mBtnInfoAttention.background = this.resources.getDrawable(R.drawable.btn_attention_bg_skeleton)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFocusChanged(event: MediaFocusEvent) {
        // Ignores events for other media keys, so only a change to the shown source updates this
        // page.
        val mediapk = this.intent?.getStringExtra("mediapk")
        if (mediapk != null) {
            if (event.mediapk == mediapk) {
                isFocus = event.isFocus()
                setAttention(isFocus)
            }
        }
    }
}
