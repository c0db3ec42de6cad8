/*
 * Shows one exhibition's details, loaded by the "id" extra through the view model, with a banner
 * and a toolbar that fades in as the app bar collapses. Each non-null content emission runs
 * setInfo. setInfo fills the header views, the booking button state, the share dialog, the click
 * handlers, a tab strip synced with a rich-text list, and the address tap action. The isTabClick
 * flag is shared between the tab listener and the list scroll listener so that each can move the
 * other without the two looping. Banner data reaches the screen only if setBar has already created
 * bannerHeaderView, because setDetailsInfo calls it through a safe call.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerHeaderView
import com.solvomex.bayareamsg.ui.webview.PhotoBrowserActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import kotlinx.android.synthetic.main.activity_exhibition_details.*

class ExhibitionDetailsActivity : BaseActivity<ExhibitionDetailsViewModel, ViewDataBinding>() {

    override val mViewModel: ExhibitionDetailsViewModel by viewModels()
    private var mVerifiedDialog: VerifiedDialog? = null
    private var mAdapter: RichTextAdapter? = null
    private var bannerHeaderView: GYMBannerHeaderView? = null
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    // When true, a tab selection is treated as a user tap that should scroll the list; it is held
    // false while tabs are rebuilt or selected from a scroll, so those selections do not scroll
    // back.
    private var isTabClick = true
    // initTabAndRecyclerView runs on every content emission, and this flag keeps the tab listener
    // from being registered more than once.
    private var tabListenerAdded = false

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        setBar()
    }

    private fun setBar() {
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setBackImgRes(R.mipmap.icon_back_w)
            .setRightImgIsShow(true)
            .setRightImgRes(R.mipmap.icon_share_w)
            .setRightImgClickListener {
                showShareDialog()
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) DisplayUtils.setSystemUI(
            this,
            true
        )

        bannerHeaderView = GYMBannerHeaderView(this)
        mBanner.addView(bannerHeaderView?.getRootView())

        // App bar offset at which the toolbar reaches full opacity; alpha is the collapsed
        // distance divided by this value.
        val maxScroll: Float = this.resources.getDimension(R.dimen.dp_136)
        // verticalOffset is 0 when fully expanded and negative while collapsing. If the bar has
        // collapsed half of maxScroll, alpha is 0.5, giving a white bar with dark icons at half
        // opacity. Past maxScroll, alpha exceeds 1 and the bar is fully opaque. At exactly 0 the
        // bar is transparent with white icons and a hidden title.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val offset: Float = (-verticalOffset).toFloat()
            val alpha: Float = offset / maxScroll
            Log.d("alpha", (offset / maxScroll).toString())
            if (alpha > 1) {
                // -0x1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
                mToolbar.setBackgroundColor(-0x1)
                mImgBack.setImageResource(R.mipmap.icon_back)
                mImgRight.setImageResource(R.mipmap.icon_share_top)
                mTvTitle.setTextColor(Color.parseColor("#FF3A3A3C"))
                mToolbar.alpha = 1f
            } else if (alpha == 0f) {
                mToolbar.setBackgroundColor(Color.TRANSPARENT)
                mImgBack.setImageResource(R.mipmap.icon_back_w)
                mImgRight.setImageResource(R.mipmap.icon_share_w)
                mToolbar.alpha = 1f
                mTvTitle.setTextColor(Color.TRANSPARENT)
            } else {
                mToolbar.setBackgroundColor(-0x1)
                mImgBack.setImageResource(R.mipmap.icon_back)
                mImgRight.setImageResource(R.mipmap.icon_share_top)
                mTvTitle.setTextColor(Color.parseColor("#FF3A3A3C"))
                mToolbar.alpha = alpha
            }
        })
    }

    override fun initViewObserver() {
        super.initViewObserver()
        mViewModel.run {
            // Without an "id" extra nothing is requested and no observer is attached, so the
            // screen keeps its empty layout.
            val exhibitionId = intent.getStringExtra("id")
            exhibitionId?.let {
                getContent(exhibitionId)
                // Emissions whose data is null are ignored; every other emission re-runs the whole
                // of setInfo.
                mContent.observe(
                    this@ExhibitionDetailsActivity,
                    Observer { it.data?.let { show -> setInfo(show) } }
                )
            }
        }
    }

    fun setInfo(data: Show) {
        setDetailsInfo(data)
        setTipAndBtnState(data)
        setShareDialog(data)
        // Click handlers are set again on each call, so they always capture the latest Show.
        initClickListener(data)
        initTabAndRecyclerView(data)
        setLocation(data)
    }

    private fun setTipAndBtnState(data: Show) {
        // Visibility is reset at the start so that a later emission can undo an earlier ended
        // state.
        isOver.visibility = View.GONE
        isSeat.visibility = if (data.isseat == 1) View.VISIBLE else View.GONE
        btnll.visibility = if (data.issubscribe == 1) View.VISIBLE else View.GONE
        can.visibility = if (data.issubscribe == 1) View.VISIBLE else View.GONE
        // Any runstatus other than 303 enables booking. With 303, isOver is shown and the button
        // is disabled and dimmed. isOver's visibility is later read as state by the confirm click
        // handler.
        if (data.runstatus != 303) {
            mTvConfirm.isEnabled = true
            mTvConfirm.text = "立即预约"
            mTvConfirm.alpha = 1f
        } else {
            isOver.visibility = View.VISIBLE
            can.visibility = View.GONE
            mTvConfirm.isEnabled = false
            mTvConfirm.text = "已结束"
            mTvConfirm.alpha = 0.7f
        }
    }

    private fun setDetailsInfo(data: Show) {
        val imgUrl = data.smallimgurl
        GlideUtils.loadImage(this, imgUrl, imageView = mIcon)

        // Each comma-separated URL becomes one banner, so "a.jpg,b.jpg" gives two. An empty string
        // still splits to one empty entry, which produces a single banner with no image.
        val bannerList = data.playbillimgurl.split(",")
        val list: MutableList<FindBanner> = mutableListOf()
        for (img in bannerList) {
            // Only the sixth argument carries data, the image URL; every other field is left empty
            // or zero.
            val tempBanner = FindBanner(
                "",
                "",
                "",
                0,
                "",
                img,
                "",
                0,
                0
            )
            list.add(tempBanner)
        }
        bannerHeaderView?.setData(list)

        // The tag view is hidden when the tag is null or empty, but its text is still assigned.
        type.visibility = if (data.tag.isNullOrEmpty()) View.GONE else View.VISIBLE
        type.text = data.tag
        mTitle.text = data.name
        // The toolbar title gets the same name; its colour is driven by the offset listener in
        // setBar.
        mTvTitle.text = data.name
        mDate.text = data.formattime
        mWeek.text = data.timememo
        mBooth.text = data.extname
        mAddress.text = data.address
    }

    private fun setLocation(data: Show) {
        val manager = TencentLocationManager.getInstance(this)
        // Backslashes are removed before parsing, so an escaped string like {\"a\":1} becomes
        // {"a":1} for JSONUtil.
        val result = data.location.replace("\\", "")
        val location = JSONUtil.jsonToObject(result, Location::class.java)
        val mLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(tencentLocation: TencentLocation?, error: Int, reason: String?) {
                // The listener unregisters itself on its first callback, so each tap asks for only
                // one location update.
                TencentLocationManager.getInstance(this@ExhibitionDetailsActivity).removeUpdates(this)
            }

            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            }
        }
        // A tap does nothing when the location string is empty after the backslashes are removed.
        mRlAddress.click {
            if (result.isNotEmpty()) {
                manager.requestLocationUpdates(TencentLocationRequest.create(), mLocationListener)
            }
        }
    }

    private fun initClickListener(content: Show) {
        // The photo browser receives every playbill URL in order, while mIcon passes only the
        // small image.
        bgclick.click {
            Intent(this@ExhibitionDetailsActivity, PhotoBrowserActivity::class.java).run {
                val urls = arrayListOf<String>()
                urls.addAll(content.playbillimgurl.split(","))
                putStringArrayListExtra("imageUrls", urls)
                startActivity(this)
            }
        }
        mIcon.click {
            Intent(this@ExhibitionDetailsActivity, PhotoBrowserActivity::class.java).run {
                val urls = arrayListOf<String>()
                urls.add(content.smallimgurl)
                putStringArrayListExtra("imageUrls", urls)
                startActivity(this)
            }
        }
        // Checks run in this order: a user with no stored info goes to login, an ended exhibition
        // shows a toast, and anyone else opens the reservation screen.
        mTvConfirm.click {
            if (SPUtils.getUserInfo() == null) {
                Intent(this@ExhibitionDetailsActivity, LoginActivity::class.java).run {
                    startActivity(this)
                }
                return@click
            }
            if (isOver.visibility == View.VISIBLE) {
                ToastUtils.showToast(this, "展览已过期")
                return@click
            }
            Intent(this, ReservationDetailActivity::class.java).run {
                putExtra("id", content.xid)
                // The Show is passed whole and must implement Parcelable, otherwise this cast
                // throws at runtime.
                putExtra("data", content as Parcelable)
                putExtra("attention", content.attention)
                startActivity(this)
            }
        }

    }

    private fun showVerifiedDialog() {
        if (mVerifiedDialog == null) mVerifiedDialog = VerifiedDialog(this)
        mVerifiedDialog?.show()
    }

    private fun initTabAndRecyclerView(content: Show) {
        val list = mutableListOf<Rich>()
        // While tabs are removed and re-added, any selection this triggers in an
        // already-registered listener neither collapses the app bar nor scrolls the list.
        isTabClick = false
        titleIndicator.removeAllTabs()
        if (!content.prodesc.isNullOrEmpty()) {
            // Tabs and list items for prodesc and attention are added in the same order, so a tab
            // index equals the list position of its item.
            list.add(Rich("展览详情", content.prodesc))
            titleIndicator.newTab().apply {
                text = "展览详情"
                titleIndicator.addTab(this)
            }
        }
        if (!content.attention.isNullOrEmpty()) {
            list.add(Rich("预约须知", content.attention))
            titleIndicator.newTab().apply {
                text = "预约须知"
                titleIndicator.addTab(this)
            }
        }

        // memo gets a list item but no tab. With all three fields present the list has 3 items and
        // 2 tabs, and getTabAt(2) returns null, so scrolling to memo leaves the selected tab
        // unchanged.
        if (!content.memo.isNullOrEmpty()) {
            list.add(Rich("版权说明", content.memo))
        }
        isTabClick = true

        if (!tabListenerAdded) {
            tabListenerAdded = true
            titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: XTabLayout.Tab) {
                    if (isTabClick) {
                        // The app bar collapses first so that the scrolled-to item is not hidden
                        // under the expanded header.
                        appBarLayout.setExpanded(false)
                        mRecyclerView.scrollToPosition(tab.position)
                    }
                    // The flag is reset so that a selection suppressed by the rebuild or scroll
                    // code does not block the next user tap.
                    isTabClick = true
                }

                override fun onTabUnselected(tab: XTabLayout.Tab?) {

                }

                override fun onTabReselected(tab: XTabLayout.Tab?) {

                }
            })
        }

        val mLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager

        // Old scroll listeners are cleared so that repeated content emissions do not stack
        // duplicate listeners.
        mRecyclerView.clearOnScrollListeners()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The flag is held false so that the programmatic select below only updates the
                // tab and does not trigger another scroll.
                isTabClick = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTabClick) {
                    // The first visible item decides the highlighted tab once scrolling settles,
                    // which keeps the tabs in step with manual scrolling.
                    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                    if (firstItemPosition != titleIndicator.selectedTabPosition) {
                        titleIndicator.getTabAt(firstItemPosition)?.select()
                    }
                    isTabClick = true
                }
            }

        })

        // The adapter is created once and its data is replaced on later calls. An empty list
        // leaves the previous contents shown.
        if (list.isNotEmpty()) {
            mAdapter?.run {
                mAdapter?.setNewData(list.toMutableList())
            } ?: run {
                mAdapter = RichTextAdapter(this, list.toMutableList())
                mRecyclerView.adapter = mAdapter
            }
        }
    }

    private fun setShareDialog(content: Show) {
        // The dialog is created only once, but its content is refreshed on every emission with the
        // name, share text and share link.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                ShareBottomSheetDialog(this, object : ShareListener {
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
        shareBottomSheetDialog!!.setContent(
            content.name,
            content.sharedesc,
            content.sharelink,
            null
        )
    }

    private fun showShareDialog() {
        // Before the first content arrives the dialog is null, so the share icon does nothing.
        shareBottomSheetDialog?.show()
    }

    override fun getLayoutId(): Int = R.layout.activity_exhibition_details
    override fun getMViewModelVariableId(): Int = -1

}
