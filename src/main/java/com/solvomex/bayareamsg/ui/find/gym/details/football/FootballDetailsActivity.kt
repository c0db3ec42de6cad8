/*
 * Shows a sports venue's detail page. It reads an id from the intent, asks GYMDetailsViewModel for
 * the venue, and fills the header, tags and banner from the returned GYM. It then requests
 * categories and builds tabs plus a sectioned RecyclerView from the results. Tabs and list stay in
 * step: a tab tap scrolls the list, and an idle scroll selects the matching tab. Picks inside the
 * booking section chain further requests for dates and types, and a type pick runs a user-status
 * check that either shows a dialog or opens the selection screen.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.MapUtil
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.FootballItem
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.coupon.CouponCenterActivity
import com.solvomex.bayareamsg.ui.find.coupon.ViolateCouponNumDialog
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerHeaderView
import com.solvomex.bayareamsg.ui.find.gym.details.GYMDetailsViewModel
import com.solvomex.bayareamsg.ui.find.show.ViolatePermanentDialog
import com.solvomex.bayareamsg.ui.find.show.ViolateTemporaryDialog
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import org.greenrobot.eventbus.EventBus

class FootballDetailsActivity : BaseActivity<GYMDetailsViewModel, ViewDataBinding>() {

    /**
     * Activity-scoped view model; every LiveData observed in this activity comes from it.
     */
    override val mViewModel: GYMDetailsViewModel by viewModels()

    /**
     * Created in initDataAndView and filled by setBanner. It is torn down in onDestroy.
     */
    private var bannerHeaderView: GYMBannerHeaderView? = null
    /**
     * Created once, on the first non-empty section list, and then given the click callbacks that
     * drive the booking flow.
     */
    private var mAdapter: FootBallDetailAdapter? = null
    /**
     * Supplies the loading dialog that the inherited mLoadingDialog field holds.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Sets up the toolbar title from the "name" extra, the banner host and the collapse-driven
     * toolbar fade. The venue data itself arrives later, through the observers registered in
     * initViewObserver.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar).setBackImgClickListener { onBackPressed() }.setBackIconIsShow(true)
            .setToolBarTitle(intent.getStringExtra("name")?:"")
        findViewById<TextView>(R.id.mTitle).text = intent?.getStringExtra("name")?:""
        // Full-screen system UI is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            DisplayUtils.setSystemUI(this, isFullScreen = true)
        }

        bannerHeaderView = GYMBannerHeaderView(this)
        findViewById<FrameLayout>(R.id.banner).addView(bannerHeaderView?.getRootView())
        // Scroll distance, in pixels, over which the toolbar fades in.
        val height = resources.getDimension(R.dimen.dp_136)
        val appBarLayout = findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBarLayout)
        appBarLayout .addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alpha = -verticalOffset.toFloat()
            Log.d("alpha", (alpha / height).toString())
            when {
                // Past the fade distance the toolbar is fully opaque, with the dark back icon and
                // a dark title.
                alpha / height > 1 -> {
                    findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.WHITE)
                    findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back)
                    findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.parseColor("#FF3A3A3C"))
                    findViewById<View>(R.id.mToolbar).alpha = 1F
                }
                // Fully expanded: transparent toolbar, light back icon and title text made
                // invisible by a transparent colour.
                alpha / height == 0F -> {
                    findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back_w)
                    findViewById<View>(R.id.mToolbar).alpha = 1F
                    findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.TRANSPARENT)
                }
                else -> {
                    // Part way: the white toolbar's view alpha follows the fraction scrolled, so
                    // values between 0 and 1 give a partial fade.
                    findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.WHITE)
                    findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back)
                    findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.parseColor("#FF3A3A3C"))
                    findViewById<View>(R.id.mToolbar).alpha = (alpha / height)
                }
            }
        }
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Without an id extra nothing is requested and none of the observers below are registered.
        intent.getStringExtra("id")?.let { it ->
            mViewModel.getContent(it)
            // A success stores the venue in content and fills the page. Other statuses are
            // ignored, so a failed load leaves the page unfilled.
            mViewModel.mContent.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        content = it.data
                        it.data?.let { gym ->
                            setDetailsInfo(gym)
                        }
                    }
                    else -> {}
                }
            })

            // Categories are requested only at the end of setDetailsInfo, after it has set bean,
            // so bean is already set when this fires. A failure still builds the sections, just
            // without gymServices.
            mViewModel.mGYMCategoryList.observe(this, Observer {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        initTabAndRecyclerView(this.bean!!)
                    }
                    Status.SUCCESS -> {
                        gymServices = (it.data)
                        initTabAndRecyclerView(this.bean!!)
                    }
                    else -> {}
                }
            })

            // Dates answer the project pick made through onItemTabCheckClick and are handed to the
            // booking holder.
            mViewModel.mVenueDateList.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        // The booking item, when present, is always at list position 0, so the
                        // result is shown only while its view holder is bound there.
                        findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)?.let { holder ->
                            mAdapter!!.setDataRecycleView(holder, it.data!!.toMutableList())
                        }

                    }
                    else -> {}
                }
            })

            // Types answer the date pick made through onItemDataCheckClick and go to the same
            // position-0 holder.
            mViewModel.mVenueDateGYMTypeList.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)?.let { holder ->
                            mAdapter!!.setDataGYMTypeRecycleView(holder, it.data!!.toMutableList())
                        }
                    }
                    else -> {}
                }
            })

        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Banner entries, cleared and rebuilt by setBanner on each venue load.
     */
    val findBanners = mutableListOf<FindBanner>()
    /**
     * Stores the venue in bean first, because the category observer triggered at the end relies on
     * it. It then fills the header text, image, phone button, tags and navigation click.
     */
    fun setDetailsInfo(bean: GYM) {
        this.bean = bean
        setBanner(bean)
        findViewById<RelativeLayout>(R.id.getCoupon).click {
            startActivity(Intent(this, CouponCenterActivity::class.java))
        }

        findViewById<TextView>(R.id.mTitle).text = bean.name?:""
        findViewById<TextView>(R.id.mTvTitle).text = bean.name?:""
        GlideUtils.loadRoundImage(this, bean.smallimgurl?:"", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = findViewById<ImageView>(R.id.mIconR))
        findViewById<TextView>(R.id.mDate).text = bean.businesstime?:""
        // The call button is hidden when the venue has no number.
        findViewById<TextView>(R.id.callPhone).visibility = if (bean.telphone.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.callPhone).click {
            callPhone(bean.telphone)
        }
        findViewById<TextView>(R.id.mBooth).text = bean.address?:""
        findViewById<TextView>(R.id.mAddress).text = bean.trafficdec?:""
        setTagList(bean)
        setLocationInfo(bean)
        // Last step: the category result reaches initTabAndRecyclerView through the observer.
        mViewModel.getGYMCategory()

    }

    /**
     * Each comma-separated piece of playbillimgurl becomes one banner entry carrying only its
     * image field. Example: "a.jpg,b.jpg" gives two entries.
     */
    private fun setBanner(bean: GYM) {
        val split = bean.playbillimgurl.split(",")
        findBanners.clear()
        split.forEach {
            findBanners.add(FindBanner("","","",0,"",it,"",0,0))
        }
        bannerHeaderView?.setData(findBanners)
    }

    /**
     * The sellmark label is hidden when empty. Both tag rows are cleared first, so a reload does
     * not duplicate tags, and then one inflated view is added per tag.
     */
    private fun setTagList(bean: GYM) {
        findViewById<TextView>(R.id.sellmark).visibility = if (bean.sellmark.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.sellmark).text = bean.sellmark

        val tagnames = bean.tagnames
        findViewById<LinearLayout>(R.id.tips).removeAllViews()
        if (!tagnames.isNullOrEmpty()) {
            for (index in tagnames.indices) {
                // Inflated with a null parent, so the item layout's own root layout params are
                // ignored and the LinearLayout supplies its defaults.
                val v = LayoutInflater.from(this).inflate(R.layout.item_gym_tag, null, false)
                v.findViewById<TextView>(R.id.tagname).text = tagnames[index]
                findViewById<LinearLayout>(R.id.tips).addView(v)
            }
        }

        val servicetags = bean.servicetags
        findViewById<androidx.appcompat.widget.LinearLayoutCompat>(R.id.tips2).removeAllViews()
        if (!servicetags.isNullOrEmpty()) {
            for (index in servicetags.indices) {
                val v = LayoutInflater.from(this).inflate(R.layout.item_gym_tag2, null, false)
                v.findViewById<TextView>(R.id.tagname2).text = servicetags[index]
                findViewById<androidx.appcompat.widget.LinearLayoutCompat>(R.id.tips2).addView(v)
            }
        }
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call, so no call
     * permission is needed.
     */
    private fun callPhone(phone: String?) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:${phone}")
        startActivity(intent)
    }

    /**
     * The stored location is a JSON string with backslash escapes; stripping them lets it parse
     * into Location. Navigation starts only when the address row is tapped: one location fix is
     * requested, with its callback run on the main looper.
     */
    private fun setLocationInfo(bean: GYM) {
        val locationManager = TencentLocationManager.getInstance(this)

        val json = bean.location.replace("\\","")
        val jsonToObject = com.cwh.mvvm_base.utils.JSONUtil.jsonToObject(json, Location::class.java)
        // On a fix, the current position becomes the start and the venue's parsed position and
        // address the destination. The first installed map app among the three checked, in this
        // order, is opened. With no fix, or none of them installed, nothing happens.
        val mLocationListener = object :TencentLocationListener{
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                if (location != null) {
                    val longitude = location.longitude
                    val latitude = location.latitude
                    Log.d("mLocationListener", "longitude:$longitude latitude:$latitude")

                    when {
                        MapUtil.isTencentMapInstalled() -> {
                            MapUtil.openTencentMap(
                                this@FootballDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonToObject.position.lat,
                                jsonToObject.position.lng,
                                jsonToObject.address
                            )
                        }
                        MapUtil.isGdMapInstalled() -> {
                            MapUtil.openGaoDeNavi(
                                this@FootballDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonToObject.position.lat,
                                jsonToObject.position.lng,
                                jsonToObject.address
                            )
                        }
                        MapUtil.isBaiduMapInstalled() -> {
                            MapUtil.openBaiDuNavi(
                                this@FootballDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonToObject.position.lat,
                                jsonToObject.position.lng,
                                jsonToObject.address
                            )
                        }
                    }
                }
            }

            override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {
            }

        }
        findViewById<TextView>(R.id.mRlAddress).click {
            locationManager.requestSingleFreshLocation(
                null,
                mLocationListener,Looper.getMainLooper()
            )
        }
    }

    /**
     * Sections shown in the list, in display order. Each section's index equals its tab's index,
     * because both are added together.
     */
    var list = mutableListOf<FootballItem>()
    /**
     * Set from the category result and passed into the intro section. It stays null when that
     * request fails.
     */
    var gymServices: List<GYMService>? = null
    private var content: GYM? = null
    var bean: GYM? = null
    /**
     * Project, date and types picked in the booking section. All of them are passed on to the
     * selection screen, so the picks must be made in the order project, date, type.
     */
    var cGYMProject: GYMProject?=null
    var cGYMDate: GYMDate?=null
    var cGYMTypeList = mutableListOf<GYMType>()
    /**
     * Tells user tab taps apart from tab selections made by scroll syncing. While it is true,
     * onTabSelected scrolls the list.
     */
    private var isTabClick = true
    /**
     * Builds the sections at most once: once list holds any section it returns at once, so later
     * category results change nothing. Up to three sections are added, each with its own tab,
     * keeping list positions and tab positions aligned.
     */
    fun initTabAndRecyclerView(bean: GYM) {

        if (list.isNotEmpty()) {
            return
        }

        if (!bean.reservelist.isNullOrEmpty()) {
            val rich = Rich("订场", "")
            // The first reservable project starts out checked.
            bean.reservelist[0].isCheck = true
            list.add(FootballItem(0, rich, null, null, bean.reservelist.toMutableList()))
            val tab = findViewById<XTabLayout>(R.id.titleIndicator).newTab()
            tab.text = "订场"
            findViewById<XTabLayout>(R.id.titleIndicator).addTab(tab)
        }


        // The intro section appears when there is either a description or at least one service.
        if (bean.prodesc.isNullOrEmpty().not() || gymServices.isNullOrEmpty().not()) {
            val rich = Rich("场馆介绍", bean.prodesc)
            list.add(FootballItem(1, rich, gymServices, content, null))
            val tab = findViewById<XTabLayout>(R.id.titleIndicator).newTab()
            tab.text = "场馆详情"
            findViewById<XTabLayout>(R.id.titleIndicator).addTab(tab)
        }


        if (bean.trafficmemo.isNullOrEmpty().not()) {
            val rich = Rich("交通指引", bean.trafficmemo)
            list.add(FootballItem(2, rich, null, null, null))
            val tab = findViewById<XTabLayout>(R.id.titleIndicator).newTab()
            tab.text = "周边"
            findViewById<XTabLayout>(R.id.titleIndicator).addTab(tab)
        }


        findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            // Collapses the app bar and jumps the list to the section with the tab's index.
            override fun onTabSelected(tab: XTabLayout.Tab) {
                if (isTabClick) {
                    findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                    findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(tab.position)
                }
                isTabClick = true
            }
        })


        val linearLayoutManager = LinearLayoutManager(this@FootballDetailsActivity)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }


            // Every scroll-state change clears the flag first, so a tab selected here by syncing
            // does not scroll the list back. Once idle, the tab whose index equals the first
            // visible item is selected and the flag is set again. Example: with tab 0 selected and
            // item 2 first visible, tab 2 is selected without scrolling.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isTabClick = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isTabClick) {
                        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        if (firstVisibleItemPosition != findViewById<XTabLayout>(R.id.titleIndicator).selectedTabPosition) {
                            val tabAt = findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(firstVisibleItemPosition)
                            tabAt?.select()
                        }
                        isTabClick = true
                    }
                }
            }
        })

        // An empty list creates no adapter, so no pick callbacks or user-check observers are
        // wired.
        if (list.isNotEmpty()) {
            if (mAdapter == null) {
                mAdapter = FootBallDetailAdapter(this, list.toMutableList())
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

                // Project pick: the project is remembered, then dates are requested for this venue
                // and project.
                mAdapter!!.onItemTabCheckClick = {
                    cGYMProject = it
                    mViewModel.getVenueDateList(this@FootballDetailsActivity.bean!!.xid, it.xid)
                }

                // Date pick: requests the types for the remembered project on that date.
                mAdapter!!.onItemDataCheckClick = {
                    cGYMDate = it
                    mViewModel.getVenueDateGYMTypeList(cGYMProject!!.xid, it.date,cGYMProject!!.name)
                }

                // Type pick: remembers the index and a copy of the types, then fetches user info
                // to decide whether selection may go on.
                mAdapter!!.onItemTypeClick = { i, beans ->
                    pos = i
                    cGYMTypeList.clear()
                    cGYMTypeList.addAll(beans)
                    mViewModel.getUserInfo()
                }

                // Each event is handled once, and a sticky RefreshUserInfoSuccess is posted first.
                // An unverified identity shows the verify dialog. Otherwise the violation count
                // chooses the path: 6 or more gives the permanent dialog, 3 to 5 the temporary
                // one, 1 to 2 the count dialog, and 0 goes straight to the ticket-state check.
                // Example: violatenum 4 shows the temporary dialog.
                mViewModel.mUserInfoEvent.observe(this, Observer {
                    it.contentIfNotHandled?.let { body ->
                        EventBus.getDefault().postSticky(RefreshUserInfoSuccess())

                        if (body.ischeckidcard == 0) {
                            showVerifiedDialog()
                        } else {
                            if (body.violatenum >= 6) {
                                showViolatePermanentDialog(body)
                            } else if (body.violatenum >= 3) {
                                showViolateTemporaryDialog(body)
                            } else if (body.violatenum >= 1) {
                                showViolateNumDialog(body)
                            } else {
                                mViewModel.getUserGrabTicketsState()
                            }
                        }
                    }
                })

                // Success opens the selection screen with the venue, project, date, types and
                // picked index. Both project and date must already be set. Failure shows the
                // message as a toast.
                mViewModel.mUserGrabTicketsState.observe(this, Observer {
                    when (it.status) {
                        Status.SUCCESS -> {
                            HandlerContentType.startFootballSelectActivity(this,this@FootballDetailsActivity.bean!!, cGYMProject!!, cGYMDate!!,cGYMTypeList,pos)
                        }
                        Status.FAIL -> {
                            it.message?.let { it1 -> ToastUtils.showToast(this, it1) }
                        }
                        else -> {}
                    }
                })
            } else {
                mAdapter!!.setNewData(list.toMutableList())
            }
        }
    }
    /**
     * Index of the picked type, passed on to the selection screen.
     */
    var pos = 0
    /**
     * Each dialog here is created on first need and reused afterwards.
     */
    private fun showVerifiedDialog() {
        if (mVerifiedDialog == null) {
            mVerifiedDialog = VerifiedDialog(this)
        }
        mVerifiedDialog?.show()
    }
    private fun showViolateNumDialog(userInfo: UserInfo) {
        // The key joins the mobile number and the current count. If it equals what
        // SPUtils.getViolateNum returns, the dialog is skipped and the ticket check runs at once;
        // a changed count gives a new key, so the dialog shows again.
        val mobile = userInfo.mobile + "violatenum=" + userInfo.violatenum
        if (SPUtils.getViolateNum() != null && SPUtils.getViolateNum() == mobile) {
            mViewModel.getUserGrabTicketsState()
            return
        }
        if (mViolateNumDialog == null) {
            mViolateNumDialog = ViolateCouponNumDialog(this)
            // The confirm callback is set only at creation, which suffices because the same
            // instance is reused.
            mViolateNumDialog?.onConfirmClick = {
                mViewModel.getUserGrabTicketsState()
            }
        }
        mViolateNumDialog?.setNum(userInfo.violatenum)
        mViolateNumDialog?.show()
    }

    private fun showViolateTemporaryDialog(userInfo: UserInfo) {
        if (mViolateTemporaryDialog == null) {
            mViolateTemporaryDialog = ViolateTemporaryDialog(this)
        }
        // Content is refreshed from the latest user info before every show, since the instance is
        // reused.
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    private fun showViolatePermanentDialog(userInfo: UserInfo) {
        if (mViolatePermanentDialog == null) {
            mViolatePermanentDialog = ViolatePermanentDialog(this)
        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }

    private var mVerifiedDialog: VerifiedDialog? = null
    private var mViolateTemporaryDialog: ViolateTemporaryDialog? = null
    private var mViolatePermanentDialog: ViolatePermanentDialog? = null
    private var mViolateNumDialog: ViolateCouponNumDialog? = null
    /**
     * Tears down the banner view together with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView?.destroy()
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_football_details
    }

}
