/*
 * Shows the detail page for one Show item picked by the "id" and "name" intent extras: a banner
 * header, text views for the item's name, dates, location and HTML description, and below them a
 * paged list of recommended items. The view model is asked for the content first. Only when that
 * content arrives successfully does the activity request the first recommendation page. Each
 * recommendation result is then sent by the page counter mPage either to the first-fill path or to
 * the append path. mPage is shared by the observer, the load-more listener and the two fill
 * methods. Tapping the address row asks for one device location fix and hands both points to an
 * installed map app.
 */
package com.solvomex.bayareamsg.ui.map

import android.os.Build
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.MapUtil
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.find.FindAdapter
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerHeaderView
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

class MapDetailsActivity : BaseActivity<MapViewModel, ViewDataBinding>() {
    private var bannerHeaderView: GYMBannerHeaderView? = null
    private var mAdapter:FindAdapter? = null
    /**
     * When mPage still equals this value, a result replaces the list instead of being appended.
     */
    val initPage:Int = 1// 初始页
    /**
     * Advanced by initData and loadMoreData after each non-empty page, so the next
     * getRecommendList call asks for the following page; e.g. after the first page arrives it
     * becomes 2.
     */
    var mPage:Int = 1// 记录页码
    /**
     * Page size passed as the second argument of every getRecommendList call here.
     */
    val loadSize = 20// 页面加载条目
    override fun getLayoutId(): Int = R.layout.activity_map_details

    override fun createLoadTipDialog() {
        setMLoadingDialog(LoadingDialog(this))
    }
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override
    /**
     * Sets the toolbar and title from the "name" extra, using an empty string when it is missing.
     * Inserts the banner header into the banner frame, gives the recycler a vertical linear layout
     * and fills the banner. The adapter is attached later, in initData.
     */
    fun initDataAndView() {
        val mToolbar= findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(intent.getStringExtra("name") ?: "")
        findViewById<TextView>(R.id.mTitle).text = intent.getStringExtra("name")?:""
        bannerHeaderView = GYMBannerHeaderView(this)
        findViewById<FrameLayout>(R.id.banner).addView(bannerHeaderView?.getRootView())
        val mRecyclerView:RecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this@MapDetailsActivity)
        setBanner()
    }

    /**
     * Builds five identical FindBanner entries from one fixed picture URL and passes them to the
     * header.
     */
    private fun setBanner() {
        val list:ArrayList<FindBanner> = arrayListOf()
        for (i in 1..5){
            val bean = FindBanner(picurl = "http://n.sinaimg.cn/tech/transform/w630h381/20180315/tM75-fyscsmv8301502.jpg")
            list.add(bean)
        }
        bannerHeaderView?.setData(list)
    }

    override fun initViewObserver() {
        super.initViewObserver()
        val viewModel = mViewModel
        // Without an "id" extra nothing is requested and no observers are registered, so the page
        // keeps only its toolbar, title and banner.
        val id = intent.getStringExtra("id")
        if (id!=null){
            viewModel.getContent(id)
            // A successful content result fills the detail views when data is present, then
            // requests recommendations with the current mPage even when data is null; other
            // statuses are ignored here.
            viewModel.mContent.observe(this, Observer<Result<Show>> {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let{data ->
                            setDetailsInfo(data)
                        }
                        // 获取同城推荐
                        viewModel.getRecommendList(mPage,loadSize)
                    }
                }
            })
            // mPage decides the path: equal to initPage means the list is created or replaced,
            // otherwise rows are appended. FAIL and ERROR both tell the adapter the load failed.
            viewModel.mRecommend.observe(this, Observer<Result<List<Show>?>> {
                when (it.status) {
                    Status.SUCCESS -> {
                        if (mPage == initPage) {
                            initData(it.data)
                        } else {
                            loadMoreData(it.data)
                        }
                    }
                    Status.FAIL -> {
                        mAdapter?.loadFail()
                    }
                    Status.ERROR -> {
                        mAdapter?.loadFail()
                    }
                }
            })
        }
    }

    fun setDetailsInfo(data: Show) {
        findViewById<TextView>(R.id.mTitle).text = data.name
        findViewById<TextView>(R.id.mTvTitle).text = data.name
        // The end date is parsed with the yyyy-MM-dd pattern into milliseconds; it is used only to
        // find the weekday for a one-day event.
        val d =   TimeCovertUtils.convertToMills(data.endtime, "yyyy-MM-dd")
        val today = TimeCovertUtils.convertToMills(TimeCovertUtils.getFormatTime(System.currentTimeMillis()),"yyyy-MM-dd")
        // Equal start and end show the end date, a space and its weekday; different dates show
        // start and end joined by a hyphen.
        if (data.starttime == data.endtime){
            findViewById<TextView>(R.id.mDate).text = data.endtime+" "+ TimeCovertUtils.getWeekOfDate(d)
        }else{
            findViewById<TextView>(R.id.mDate).text = data.starttime+"-"+data.endtime
        }
        findViewById<TextView>(R.id.mWeek).text = data.timememo
        setLocationInfo(data)
        // The HTML description is converted to styled text and trimmed of leading and trailing
        // whitespace.
        findViewById<TextView>(R.id.introduce).text = Html.fromHtml(data.prodesc).trim()
        // With more than 20 lines the expand button is shown. Otherwise the button is hidden and
        // the container switches to wrap content, so it sizes itself to the text.
        if (findViewById<TextView>(R.id.introduce).lineCount > 20){
            findViewById<TextView>(R.id.lookMore).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.lookMore).visibility = View.GONE
            val params = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams
            params.width = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams.width
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams = params
        }
        Log.d("lineCount",findViewById<TextView>(R.id.introduce).lineCount.toString())

        // The button toggles on its own label. With the expand label it lets the container wrap
        // the full text, switches to the collapse label and drops the shadow. Otherwise it clamps
        // the container to dp_256 in pixels and restores the expand label and the shadow drawable.
        findViewById<TextView>(R.id.lookMore).click {
            if (findViewById<TextView>(R.id.lookMore).text == "展开更多"){
                val params = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams
                params.width = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams.width
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams = params
                findViewById<TextView>(R.id.lookMore).text = "收起"
                findViewById<TextView>(R.id.lookMore).background = null
            }else{
                val px256 = resources.getDimension(R.dimen.dp_256)
                val params = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams
                params.width = findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams.width
                params.height = px256.toInt()
                findViewById<RelativeLayout>(R.id.introduceLayout).layoutParams = params
                findViewById<TextView>(R.id.lookMore).text = "展开更多"
                findViewById<TextView>(R.id.lookMore).background = resources.getDrawable(R.mipmap.rich_shadow)
            }
        }
    }

    /**
     * Fills the booth and address text. It then removes every backslash from the location string
     * before parsing it as JSON into a Location.
     */
    private fun setLocationInfo(data: Show) {
        findViewById<TextView>(R.id.mBooth).text = data.extname
        findViewById<TextView>(R.id.mAddress).text = data.address
        val locationManager = TencentLocationManager.getInstance(this)
        val str = data.location.replace("\\","")
        val location = JSONUtil.jsonToObject(str, Location::class.java)
        // 定位成功后打开已安装的地图应用进行导航
        val mLocationListener = object :TencentLocationListener{
            override fun onLocationChanged(tencentLocation: TencentLocation?, error: Int, reason: String?) {
                tencentLocation?.let { it ->
                    val longitude = it.longitude
                    val latitude = it.latitude
                    Log.d("mLocationListener","longitude:"+longitude+" latitude:"+latitude)

                    when{
                        MapUtil.isTencentMapInstalled() -> {
                            MapUtil.openTencentMap(this@MapDetailsActivity,latitude,longitude,null,location.position.lat,location.position.lng,location.address)
                        }
                        MapUtil.isGdMapInstalled() -> {
                            MapUtil.openGaoDeNavi(this@MapDetailsActivity,latitude,longitude,null,location.position.lat,location.position.lng,location.address)
                        }
                        MapUtil.isBaiduMapInstalled() -> {
                            MapUtil.openBaiDuNavi(this@MapDetailsActivity,latitude,longitude,null,location.position.lat,location.position.lng,location.address)
                        }
                    }
                }
            }
            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            }
        }
        findViewById<RelativeLayout>(R.id.mRlAddress).click {
            // 获取到地理位置
            locationManager.requestSingleFreshLocation(null, mLocationListener, Looper.getMainLooper())
        }
    }
    /**
     * Only a non-empty list is handled. The first time, the adapter is built and attached, and
     * given a load-more view and a listener that requests the page held in mPage. Later calls
     * reattach the adapter, reset the layout manager and replace its rows. Either way mPage then
     * advances by one.
     */
    fun initData(it: List<Show>?) {
        if (!it.isNullOrEmpty()) {
            if (mAdapter==null){
                mAdapter = FindAdapter(this,it.toMutableList())
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter?.setOnLoadMoreListener {
                    // 上拉加载更多数据
                    mViewModel.getRecommendList(mPage,loadSize)
                }
            }else{
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this@MapDetailsActivity)
                mAdapter?.setNewData(it.toMutableList())
            }
            mPage ++
        }
    }
    /**
     * A non-empty page is appended, the load-more state is marked successful and mPage advances.
     * An empty or null page tells the adapter there is no more data.
     */
    fun loadMoreData(it: List<Show>?) {
        if (!it.isNullOrEmpty()){
            mAdapter?.addData(it.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage ++
        }else{
            mAdapter?.loadNoMoreData()
        }
    }
    /**
     * Releases the banner header after the base class cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView?.destroy()
    }



    /**
     * View model created lazily and scoped to this activity.
     */
    override val mViewModel: MapViewModel by viewModels()

    override fun getMViewModelVariableId(): Int = -1

}
