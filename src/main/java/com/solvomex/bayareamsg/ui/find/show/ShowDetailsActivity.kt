/*
 * Shows one show's details and runs its ticket-grab flow, starting from the id passed in the "id"
 * intent extra. initViewObserver asks the view model for the content, and each SUCCESS result goes
 * to setDetailsInfo, which hands the Show to helpers that fill the views, set the button by
 * runstatus, prepare sharing, start the countdown, wire clicks, build tabs and sections, and set
 * up map navigation. Tapping the confirm button fetches user info, and the user-info observer
 * either shows a blocking dialog or requests the grab state. A successful grab state opens
 * GrabTicketsActivity. A countdown that ends or fails reloads the content, so setDetailsInfo can
 * run many times, and several helpers guard against repeat work.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.MapUtil
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.ui.account.VerifiedDialog
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerHeaderView
import com.solvomex.bayareamsg.ui.webview.PhotoBrowserActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_show_details.*

import org.greenrobot.eventbus.EventBus

class ShowDetailsActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {

    override val mViewModel: ShowDetailsViewModel by viewModels()

    /**
     * Holds the id read from the intent; the countdown callbacks read it again to reload the
     * content.
     */
    var xid : String? = null

    private var bannerHeaderView: GYMBannerHeaderView? = null

    private var mVerifiedDialog: VerifiedDialog? = null

    private var mViolatePermanentDialog: ViolatePermanentDialog? = null

    private var mViolateTemporaryDialog: ViolateTemporaryDialog? = null

    private var mViolateNumDialog: ViolateNumDialog? = null

    /**
     * Created on the first non-empty section list; later builds pass a fresh copy through
     * setNewData instead.
     */
    private var mAdapter: RichTextAdapter? = null

    /**
     * Cleared and refilled from the comma-separated playbill urls on every setShowInfo call, then
     * handed to the banner header.
     */
    val findBanners = mutableListOf<FindBanner>()

    /**
     * True means a tab selection should collapse the app bar and scroll the list; the scroll
     * listener clears it so that its own tab selection does not scroll back.
     */
    private var isTabClick: Boolean = true

    /**
     * One Rich entry per detail section. Once it is non-empty, initTabAndRecyclerView returns
     * early, so tabs and sections come only from the first Show loaded.
     */
    var list = mutableListOf<Rich>()

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int  = R.layout.activity_show_details

    override fun getMViewModelVariableId(): Int = -1

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        setBar()
    }

    override fun initViewObserver() {
        super.initViewObserver()
       mViewModel.apply {
            // With no "id" extra, nothing is fetched and neither observer below is attached.
            xid = intent.getStringExtra("id")
           xid?.let {
               getContent(xid!!)
               // Only SUCCESS is handled; any other status leaves the screen unchanged.
               mContent.observe(this@ShowDetailsActivity, Observer {
                   when(it.status){
                       Status.SUCCESS->{
                           it.data?.let {
                               setDetailsInfo(it)
                           }
                       }
                   }
               })

               mUserInfoEvent.observe(this@ShowDetailsActivity, Observer {
                   it.contentIfNotHandled?.let {
                       // A sticky refresh event is posted for every user-info result, before any
                       // check below decides what to show.
                       EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                       // Checks run in a fixed order: no identity check first, then violation
                       // counts from high to low. For example, violatenum 4 fails the >=6 test and
                       // matches >=3, so the temporary dialog is shown. Only a count of 0 goes
                       // straight on toward grabbing.
                       if (it.ischeckidcard == 0) {
                           //没有实名认证
                           showVerifiedDialog()
                       }else if(it.violatenum>=6){
                           showViolatePermanentDialog(it)
                       }else if(it.violatenum>=3){
                           showViolateTemporaryDialog(it)
                       } else if (it.violatenum >= 1) {
                           showViolateNumDialog(it.violatenum)
                       } else {
                           // isOver is visible only after setTipAndBtnState saw runstatus 303, so
                           // an ended show gets a toast instead of a grab-state request.
                           if(isOver.visibility == View.VISIBLE){
                               ToastUtils.showToast(this@ShowDetailsActivity,"演出已过期")
                           }else{
                               mViewModel.getUserGrabTicketsState()
                           }
                       }
                   }
               })
           }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that its ticks and reloads cannot touch views after the screen is
        // gone.
        mDisposable?.dispose()
        bannerHeaderView?.destroy()
    }

    private fun setBar() {
        RPToolbar.newBuilder(mToolbar).setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setBackImgRes(R.mipmap.icon_back_w)
                .setRightImgIsShow(true)
                .setRightImgRes(R.mipmap.icon_share_w)
                .setRightImgClickListener {
                    showShareDialog()
                }

        // Applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            DisplayUtils.setSystemUI(this, true)
        }
        bannerHeaderView = GYMBannerHeaderView(this)
        mBanner.addView(bannerHeaderView?.getRootView())
        // The collapse fraction below is measured against this banner height.
        var bannerHeight = resources.getDimension(R.dimen.dp_136)
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            var alpha = -verticalOffset.toFloat() / bannerHeight
            Log.d("alpha", alpha.toString())
            if (alpha > 1) {
                mToolbar.setBackgroundColor(Color.WHITE)
                mImgBack.setImageResource(R.mipmap.icon_back)
                mImgRight.setImageResource(R.mipmap.icon_share_top)
                mTvTitle.setTextColor(Color.parseColor("#FF3A3A3C"))
                mToolbar.alpha = 1f
                return@OnOffsetChangedListener
            } else {
                // Exactly 0 only when fully expanded: transparent bar, white icons, hidden title.
                if (alpha == 0f) {
                    mToolbar.setBackgroundColor(Color.TRANSPARENT)
                    mImgBack.setImageResource(R.mipmap.icon_back_w)
                    mImgRight.setImageResource(R.mipmap.icon_share_w)
                    mToolbar.alpha = 1f
                    mTvTitle.setTextColor(Color.TRANSPARENT)
                } else {
                    mToolbar.setBackgroundColor(Color.WHITE)
                    mImgBack.setImageResource(R.mipmap.icon_back)
                    mImgRight.setImageResource(R.mipmap.icon_share_top)
                    mTvTitle.setTextColor(Color.parseColor("#FF3A3A3C"))
                    mToolbar.alpha = alpha
                }
            }
        })
    }

    override fun onRestart() {
        super.onRestart()

    }


    /**
     * Runs on every content SUCCESS, including reloads after the countdown. Each helper must
     * therefore tolerate being called again with a newer Show.
     */
    fun setDetailsInfo(data:Show){

        setShowInfo(data)

        setTipAndBtnState(data)

        setShareDialog(data)

        startCountDown(data)

        initClickListener(data)

        initTabAndRecyclerView(data)

        setLocation(data)
    }

    private fun setTipAndBtnState(data: Show) {

        // Reset first so that a reloaded Show does not keep the ended or description state of the
        // previous one.
        isOver.visibility = View.GONE
        isSeat.visibility = if (data.isseat==1) View.VISIBLE else View.GONE
        convertType.visibility = View.VISIBLE
        // A converttype other than 1 or 2 leaves the label's previous text in place.
        if(data.converttype==1){

            convertType.text = "电子票"
        }else if(data.converttype==2){
            convertType.text = "纸质票"
        }

        desc.visibility = View.GONE

        // 300 and 301 disable the button; 301 shows rushbuytime when one is present. 302 enables
        // grabbing and 303 marks the show ended. Any other code leaves the button as it was.
        when (data.runstatus) {
            300 -> {
                mTvConfirm.apply {
                    isEnabled = false
                    alpha = 0.7f
                    text = "待抢票"
                }
            }
            301->{
                mTvConfirm.apply {
                    isEnabled = false
                    alpha = 0.7f
                    var rushbuytime = data.rushbuytime
                    if(!rushbuytime.isNullOrEmpty()){
                        text = rushbuytime.toString()
                    }else{
                        text = "待抢票"
                    }
                }
            }
            302 -> {
                // The description is shown only while a countdown is running; startCountDown
                // writes its text.
                desc.visibility = if (data.countdown>0) View.VISIBLE else View.GONE
                mTvConfirm.apply {
                    isEnabled = true
                    alpha = 1f
                    text = "立即抢票"
                }
            }
            303 -> {
                isOver.visibility = View.VISIBLE
                mTvConfirm.apply {
                    isEnabled = false
                    alpha = 0.3f
                    text = "抢票结束"
                }
            }
        }
    }

    private fun setShowInfo(data:Show){
        GlideUtils.loadImage(this,data.smallimgurl,imageView = mIcon)
        var pics = data.playbillimgurl
        // Splitting an empty string yields one empty entry, so the banner always receives at least
        // one item.
        var piclist = pics.split(",")
        findBanners.clear()
        for(s in piclist){
            findBanners.add(FindBanner(picurl = s))
        }
        bannerHeaderView?.setData(findBanners)
        type.visibility = if(data.tag.isNullOrEmpty()) View.GONE else View.VISIBLE
        type.text = data.tag

        if (data.sellmark.isNullOrEmpty()){
            subsidy.visibility = View.GONE
        }else{
            subsidy.visibility = View.VISIBLE
            subsidy.text = data.sellmark?:""
        }

        mTitle.text = data.name
        mTvTitle.text = data.name
        // A start price of exactly 0.0 shows the free label, and the unit is blanked to match.
        price.text = if(data.startprice==0.0) "免费" else RegexConstants.subZeroAndDot(data.startprice.toString())

        if(data.startprice ==0.0){
            unit.text = ""
        }else{
            unit.text = data.startpriceunit ?:""
        }
        mDate.text = data.formattime
        mWeek.text = data.timememo
        mBooth.text = data.extname
        mAddress.text = data.address
    }

    private fun setLocation(data:Show){
        val mLocationLManager = TencentLocationManager.getInstance(this)
        // Every backslash is stripped before the string is parsed into a Location. The parse
        // happens on each setDetailsInfo call, even if the address row is never tapped.
        var location = data.location.replace("\\","")
        var locationModel  = JSONUtil.jsonToObject(location,Location::class.java)
        // When a location fix arrives, the first installed map app in a fixed order of three gets
        // the current position as the start and the show's position and address as the
        // destination. If none is installed, nothing happens.
        var mLocationListener: TencentLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(tencentLocation: TencentLocation?, i: Int, s: String?) {
                if (tencentLocation != null) {
                    val longitude = tencentLocation.longitude
                    val latitude = tencentLocation.latitude
                    Log.d("mLocationListener","longitude:$longitude latitude:$latitude")
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(this@ShowDetailsActivity, latitude, longitude,
                                null, locationModel.position.lat, locationModel.position.lng, locationModel.address)
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(this@ShowDetailsActivity, latitude, longitude, null,
                                locationModel.position.lat, locationModel.position.lng, locationModel.address)
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(this@ShowDetailsActivity, latitude, longitude,null,
                                locationModel.position.lat, locationModel.position.lng, locationModel.address)
                    }

                }
            }

            override fun onStatusUpdate(s: String?, i: Int, s1: String?) {

            }
        }
        // An empty location string ignores the tap. Otherwise a single location request is made,
        // with the result delivered on the main looper.
        mRlAddress.click {
            if(location.isNullOrEmpty())return@click
            mLocationLManager.requestSingleFreshLocation(null,mLocationListener, Looper.getMainLooper())
        }
    }

    private var mDisposable: Disposable? = null
    private fun startCountDown(data:Show){
        var mills = data.countdown
        if(data.countdown>0) {
            // interval emits 0, 1, 2… once a second, and take(mills) stops after mills ticks, so
            // countdown is treated as a number of seconds.
            mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .doOnSubscribe {
                        // Shows the full remaining time at once, before the first tick arrives one
                        // second later.
                        var day = TimeCovertUtils.covertToHourAndMinAndS(mills*1000)
                        desc.text = "正在抢票 $day"
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .take(mills)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Remaining seconds after tick `it`. With mills 90, tick 0 shows 89 and
                        // the final tick 89 shows 0.
                        var aa = mills - it - 1
                        var day = TimeCovertUtils.covertToHourAndMinAndS(aa * 1000 )
                        desc.text = "正在抢票 $day"
                    }, {
                        // On error or completion the content is fetched again, and setDetailsInfo
                        // then picks up the new runstatus.
                        xid?.let {
                            mViewModel.getContent(it)
                        }
                    }, {
                        xid?.let {
                            mViewModel.getContent(it)
                        }
                    })
        }
    }

    /**
     * Always the Show from the most recent setDetailsInfo call; the grab-state observer reads it
     * when it fires.
     */
    private var mShow: Show? = null

    private fun initClickListener(data:Show){
        mShow = data
        // The playbill area opens every playbill url in the photo browser, while the icon opens
        // only the small image.
        bgclick.click {
            var intent = Intent(this,PhotoBrowserActivity::class.java)
            var list = ArrayList<String>()
            list.addAll(data.playbillimgurl.split(","))
            intent.putStringArrayListExtra("imageUrls",list)
            startActivity(intent)
        }


        mIcon.click {
            var intent = Intent(this,PhotoBrowserActivity::class.java)
            var list = ArrayList<String>()
            list.add(data.smallimgurl)
            intent.putStringArrayListExtra("imageUrls",list)
            startActivity(intent)
        }

        // The result arrives through mUserInfoEvent, observed in initViewObserver, which decides
        // between a dialog and the grab-state request.
        mTvConfirm.click {
            mViewModel.getUserInfo()
        }

        // Without this guard, each content reload would add another observer, and one success
        // would start several grab screens.
        if (!mViewModel.mUserGrabTicketsState.hasObservers()) {
            mViewModel.mUserGrabTicketsState.observe(this, Observer {
                when(it.status){
                    Status.SUCCESS->{
                        var intent = Intent(this,GrabTicketsActivity::class.java)
                        // The observer is registered once and passes the Show from the latest
                        // setDetailsInfo call.
                        intent.putExtra("data",mShow)
                        startActivity(intent)
                    }
                    // A failure shows its message when one exists; other statuses are ignored.
                    Status.FAIL->{
                        it.message?.let {
                            ToastUtils.showToast(this,it)
                        }
                    }
                }
            })
        }
    }

    /**
     * Each dialog is created on first need and reused for later calls.
     */
    fun showVerifiedDialog() {
        if (null == mVerifiedDialog) {
            mVerifiedDialog = VerifiedDialog(this)
        }
        mVerifiedDialog?.show()
    }

    fun showViolateNumDialog( num:Int) {
        if(null == mViolateNumDialog){
            mViolateNumDialog = ViolateNumDialog(this)
            // Confirming the violation notice continues to the grab-state request, so users with 1
            // or 2 violations can still proceed. The callback is set only when the dialog is
            // created.
            mViolateNumDialog!!.onConfirmClick = {
              mViewModel.getUserGrabTicketsState()
            }
        }
        // Updated before every show so the dialog reflects the latest count.
        mViolateNumDialog?.setNum(num)
        mViolateNumDialog?.show()
    }

    fun showViolateTemporaryDialog(userInfo: UserInfo ) {
        if(null == mViolateTemporaryDialog){
            mViolateTemporaryDialog = ViolateTemporaryDialog(this)
        }
        mViolateTemporaryDialog?.setContent(userInfo)
        mViolateTemporaryDialog?.show()
    }

    fun showViolatePermanentDialog(userInfo: UserInfo) {
        if(null == mViolatePermanentDialog){
            mViolatePermanentDialog = ViolatePermanentDialog(this)
        }
        mViolatePermanentDialog?.setContent(userInfo)
        mViolatePermanentDialog?.show()
    }
    private fun initTabAndRecyclerView(data:Show) {
        // Sections and tabs are built once. Without this return, a reload would add duplicate tabs
        // and listeners.
        if (list.isNotEmpty()) return

        // Each non-empty section adds a list entry and a tab in the same order, so tab position i
        // matches list item i.
        if(!data.prodesc.isNullOrEmpty()){
            list.add(Rich("演出详情",data.prodesc))
            var tab = titleIndicator.newTab();
            tab.setText("演出详情")
            titleIndicator.addTab(tab)
        }

        if(!data.attention.isNullOrEmpty()){
            list.add(Rich("抢票规则",data.attention))
            var tab = titleIndicator.newTab();
            tab.setText("抢票规则")
            titleIndicator.addTab(tab)
        }

        if(!data.convertattention.isNullOrEmpty()){
            // converttype 1 selects the entry-notice title; any other value, including 2, uses the
            // exchange-notice title.
            var title:String
            if(data.converttype==1){
                title = "入场须知"
            }else{
                title = "兑票须知"
            }

            list.add(Rich(title,data.convertattention))
            var tab = titleIndicator.newTab();
            tab.setText(title)
            titleIndicator.addTab(tab)
        }

        // The memo is added last and without a tab, so it never shifts the positions that the tabs
        // map to.
        if(!data.memo.isNullOrEmpty()){
            list.add(Rich("版权说明",data.memo))
        }

        titleIndicator.addOnTabSelectedListener(object: XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                if (isTabClick){
                    // 收起 banner 后滚动到所选标签对应的条目
                    appBarLayout.setExpanded(false)
                    // Scrolls to the item whose index equals the tab index, which holds because of
                    // the build order above.
                    mRecyclerView.scrollToPosition(tab.position)
                }
                isTabClick = true
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab) {

            }
        })

        val staggerGridLayoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        staggerGridLayoutManager.gapStrategy =
                StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val linearLayoutManager = LinearLayoutManager(this);
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView,dx,dy)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState);
                // Cleared before the tab is selected below, so onTabSelected skips its collapse
                // and scroll. That handler then sets the flag back to true.
                isTabClick = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isTabClick) {
                        // 滚动停止后同步选中第一个可见条目对应的标签
                        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        if (firstVisibleItemPosition != titleIndicator.selectedTabPosition) {
                            val tab = titleIndicator.getTabAt(firstVisibleItemPosition)
                            tab?.select();
                        }
                        isTabClick = true;
                    }
                }
            }
        })

        // The adapter gets a copy, so later changes to `list` do not reach it directly.
        if(list.isNotEmpty()) {
            if (mAdapter == null) {
                mAdapter = RichTextAdapter(this, list.toMutableList())
                mRecyclerView.adapter = mAdapter
            } else {
                mAdapter!!.setNewData(list.toMutableList())
            }
        }
    }

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * The dialog and its listener are created once; its text and link are refreshed from each new
     * Show.
     */
    private fun setShareDialog(content:Show){
        if(shareBottomSheetDialog == null ){
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object :ShareListener{
                override fun dismiss() {
                }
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
            })
        }
        shareBottomSheetDialog!!.setContent(content.name,content.sharedesc,
                content.sharelink,
                null)
    }

    private fun showShareDialog(){
        // Does nothing until the first content load has created the dialog.
        shareBottomSheetDialog?.show()
    }
}
