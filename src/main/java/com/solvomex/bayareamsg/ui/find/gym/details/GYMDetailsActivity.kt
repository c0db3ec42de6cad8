/*
 * Shows the details screen for one gym. The activity reads an id and a name from its intent, asks
 * GYMDetailsViewModel for the gym record, and fills the page as the LiveData results arrive. A
 * successful gym load stores the record in content and fills the banner, the text fields, the
 * tags, the map action and two HTML web views. It then requests the service categories, and that
 * result is filtered against content's services. A gym with extype 20 also requests its venues.
 * Both web views share the same HTML wrapping, an image-tap JavaScript bridge and external link
 * handling, and they are configured in initViewObserver before any content is loaded into them.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.MapUtil
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.ui.find.gym.CouponAdapter
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerHeaderView
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import kotlinx.android.synthetic.main.activity_gym_details.*

import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Adapter and dialog fields start as null and are created on first use, then updated in place.
 * Repeated LiveData results therefore replace list contents instead of building new adapters.
 */
class GYMDetailsActivity : BaseActivity<GYMDetailsViewModel, ViewDataBinding>() {

    /**
     * Comes from the activity-scoped viewModels delegate, so the ViewModel and its LiveData
     * survive configuration changes together with any data already fetched.
     */
    override val mViewModel: GYMDetailsViewModel by viewModels()

    /**
     * Created in initDataAndView and released in onDestroy. setBanner feeds it the parsed image
     * list.
     */
    private var bannerHeaderView: GYMBannerHeaderView? = null

    private var couponAdapter: CouponAdapter? = null

    private var venueAdapter: DetailVenueAdapter? = null

    /**
     * Reused across loads. setBanner clears it before refilling, so a second gym record does not
     * append to the first record's banners.
     */
    val findBanners = mutableListOf<FindBanner>()

    /**
     * Holds the last gym record delivered by the content observer. setGYMCategoryList reads its
     * services, which is why the observer assigns it before requesting the categories.
     */
    var content: GYM? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_gym_details
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        // The toolbar and mTitle both start from the intent's name extra, with a fallback when the
        // extra is missing. setDetailsInfo later overwrites mTitle with the loaded name.
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true).setToolBarTitle((intent.getStringExtra("name") ?: ""))

        mTitle.text = intent.getStringExtra("name") ?: ""
        val context = this

        //banner view
        bannerHeaderView = GYMBannerHeaderView(context)
        banner.addView(bannerHeaderView?.getRootView())

        // Five columns match setGYMCategoryList, which caps the service row at five cells (four
        // services plus a more cell) when more than five services match.
        serviceRecyclerView.layoutManager = GridLayoutManager(context, 5)
        discountRecyclerView.layoutManager = LinearLayoutManager(context)
        // Venues scroll sideways in a single row.
        venueRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)


    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Web view clients and settings are installed here, before the content request. Pages
        // loaded later by setDetailsInfo therefore get the image-tap and height hooks in
        // onPageFinished.
        initIntroduceWebView()
        initWebView()
        val viewModel = mViewModel
        // Without an id extra nothing is requested and no observers are registered. The page then
        // keeps only what initDataAndView set up.
        val id = intent.getStringExtra("id")

        if (id != null) {
            viewModel.getContent(id)

            viewModel.mContent.observe((this as LifecycleOwner), {

                when (it.status) {
                    Status.SUCCESS -> {
                        // content is stored even when data is null, but only a non-null record
                        // fills the page and triggers the category request. Other statuses leave
                        // the page unchanged.
                        content = it.data
                        it.data?.let { it1 ->
                            setDetailsInfo(it1)
                            // The category fetch is chained after the record so that the filter in
                            // setGYMCategoryList can compare against content.services.
                            viewModel.getGYMCategory()
                        }
                    }
                    else -> {
                    }
                }
            })

            viewModel.mGYMCategoryList.observe((this as LifecycleOwner), {

                when (it.status) {
                    Status.SUCCESS -> {
                        setGYMCategoryList(it.data)
                    }
                    // A failure in any one of these lists switches the whole state layout to its
                    // error view and stops the refresh spinner.
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    else -> {
                    }
                }
            })

            viewModel.mGYMDiscountList.observe((this as LifecycleOwner), {

                when (it.status) {
                    Status.SUCCESS -> {
                        setGYMDiscountList(it.data)
                    }
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    else -> {
                    }
                }
            })

            // Fed by the venue request that setDetailsInfo makes for extype 20 gyms. The result
            // decides whether the venue row is visible.
            viewModel.mVenueList.observe((this as LifecycleOwner), {

                when (it.status) {
                    Status.SUCCESS -> {
                        setVenueList(it.data)
                    }
                    Status.FAIL, Status.ERROR -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Built on the first non-empty filtered result. Later results go through setNewData.
     */
    private var gymCategoryAdapter: GYMServiceAdapter? = null

    /**
     * Shows the service grid only when the gym's own service names and the category list are both
     * non-empty and share at least one name. Every path that finds nothing hides the title and the
     * grid. The first two lines reset them to visible for each new result.
     */
    fun setGYMCategoryList(data: List<GYMService>?) {
        serviceTitle.visibility = View.VISIBLE
        serviceRecyclerView.visibility = View.VISIBLE
        val contentServices = content?.services
        if (contentServices.isNullOrEmpty()) {
            serviceTitle.visibility = View.GONE
            serviceRecyclerView.visibility = View.GONE
            return
        }

        if (data.isNullOrEmpty()) {
            serviceTitle.visibility = View.GONE
            serviceRecyclerView.visibility = View.GONE
            return
        }

        val newData = mutableListOf<GYMService>()
        LogUtils.d("newData:", contentServices.size.toString())
        LogUtils.d("newData:", data.size.toString())

        // keep only the services the gym offers, each at most once
        data.forEach { item1 ->
            run {
                // Matching uses exact name equality, and the output follows the order of data, not
                // the order of the gym's services. return@run leaves the inner loop at the first
                // match, so a category is added once even if its name appears several times in
                // contentServices.
                contentServices.forEach { item2 ->
                    LogUtils.d("newData:", "" + item1.name + " " + item2)
                    if (item1.name == item2) {
                        newData.add(item1)
                        return@run
                    }
                }
            }
        }
        LogUtils.d("newData:", newData.size.toString())
        newData.forEach {
            LogUtils.d("newData:", it.name)
        }

        if (newData.isNotEmpty()) {
            val list = mutableListOf<GYMService>()
            val moreFlag: Boolean
            // Worked example: 7 matches fill the grid with matches 0 to 3, then a blank GYMService
            // placeholder, with moreFlag true. Exactly 5 matches are shown as they are, with
            // moreFlag false.
            if (newData.size > 5) {
                for (index in 0 until 4) {
                    list.add(newData[index])
                }
                list.add(GYMService("", ""))
                moreFlag = true
            } else {
                list.addAll(newData)
                moreFlag = false
            }
            if (gymCategoryAdapter == null) {
                gymCategoryAdapter = GYMServiceAdapter(this, list, moreFlag)
                serviceRecyclerView.adapter = gymCategoryAdapter
                // The click handler is attached when the adapter is created. It opens the sheet
                // with the full filtered list, not the truncated grid list.
                gymCategoryAdapter!!.onItemClick = {
                    showServiceBottomSheetDialog(this, newData)
                }
            } else {
                gymCategoryAdapter!!.setNewData(list)
            }
        } else {
            serviceTitle.visibility = View.GONE
            serviceRecyclerView.visibility = View.GONE
        }
    }

    private var serviceBottomSheetDialog: ServiceBottomSheetDialog? = null
    /**
     * Builds the sheet once and reuses it, replacing its data before every show.
     */
    private fun showServiceBottomSheetDialog(context: Context, data: List<GYMService>) {
        if (serviceBottomSheetDialog == null) {
            serviceBottomSheetDialog = ServiceBottomSheetDialog(context)
        }
        serviceBottomSheetDialog!!.setData(data)
        serviceBottomSheetDialog!!.show()
    }

    /**
     * A null or empty result returns early. Any coupons already shown stay, and the list's
     * visibility is not changed.
     */
    fun setGYMDiscountList(data: List<Coupon>?) {
        if (data.isNullOrEmpty()) {
            return
        }

        if (couponAdapter == null) {
            // The adapter takes a MutableList, so the read-only result is copied into one.
            couponAdapter = CouponAdapter(this, data.toMutableList())
            discountRecyclerView.adapter = couponAdapter
        } else {
            couponAdapter!!.setNewData(data.toMutableList())
        }
    }

    fun setVenueList(data: List<GYMProject>?) {
        // Visibility is set before the early return, so an empty result also hides a venue row
        // that was shown before.
        venueLayout.visibility = if (data.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (data.isNullOrEmpty()) {
            return
        }

        if (venueAdapter == null) {
            venueAdapter = DetailVenueAdapter(this, data.toMutableList())
            venueRecyclerView.adapter = venueAdapter
        } else {
            venueAdapter!!.setNewData(data.toMutableList())
        }
    }

    /**
     * Fills every section from one gym record. A section whose source field is null or empty is
     * hidden instead of being shown blank.
     */
    fun setDetailsInfo(data: GYM) {

        setBanner(data)

        mTitle.text = data.name ?: ""
        mTvTitle.text = data.name ?: ""
        mDate.text = data.businesstime ?: ""
        mWeek.text = data.timememo ?: ""
        // The dial button is shown only for a non-empty phone number. The click listener is set in
        // both cases.
        callPhone.visibility = if (data.telphone.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        callPhone.click {
            callPhone(data.telphone)
        }

        mBooth.text = data.address ?: ""
        mAddress.text = data.trafficdec ?: ""

        setTagList(data)

        // Parses the stored location and binds a location request to the address row's click.
        setLocationInfo(data)

        // Both web views receive HTML fragments from the record. The introduction's height is
        // settled later, in its onPageFinished.
        if (data.prodesc.isNullOrEmpty()) {
            introduceTitle.visibility = View.GONE
            introduceLayout.visibility = View.GONE
        } else {
            introduceTitle.visibility = View.VISIBLE
            introduceLayout.visibility = View.VISIBLE
            webViewloadUrl(data.prodesc, introduceWebView)
        }

        // toggles the introduction between full height and a collapsed height
        lookMore.click {
            // The button's own text serves as the toggle state. When it equals the first label,
            // the section expands to WRAP_CONTENT, switches to the second label and drops the
            // shadow overlay. Otherwise it collapses back to the dp_256 dimension and restores the
            // rich_shadow drawable.
            if (lookMore.text == "\u5c55\u5f00\u66f4\u591a") {
                val params = introduceLayout.layoutParams
                params.width = introduceLayout.layoutParams.width
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                introduceLayout.layoutParams = params
                lookMore.text = "\u6536\u8d77"
                lookMore.background = null
            } else {
                val dimension = resources.getDimension(R.dimen.dp_256)
                val params = introduceLayout.layoutParams
                params.width = introduceLayout.layoutParams.width
                params.height = dimension.toInt()
                introduceLayout.layoutParams = params
                lookMore.text = "\u5c55\u5f00\u66f4\u591a"
                lookMore.background = resources.getDrawable(R.mipmap.rich_shadow)
            }
        }

        if (data.trafficmemo.isNullOrEmpty()) {
            locationTitle.visibility = View.GONE
            locationWebView.visibility = View.GONE
        } else {
            locationTitle.visibility = View.VISIBLE
            locationWebView.visibility = View.VISIBLE
            webViewloadUrl(data.trafficmemo, locationWebView)
        }

        // extype picks the bottom action. With 10 the confirm button shows and the venue row
        // hides; with 20 the button hides and venues are fetched by xid. Any other value leaves
        // these views as the layout set them.
        when (data.extype) {
            10 -> {
                line.visibility = View.VISIBLE
                btnLayout.visibility = View.VISIBLE
                venueLayout.visibility = View.GONE
                mTvConfirm.click {
                    // Opens the next screen through HandlerContentType, passing type 0 and a
                    // GYMProject that carries only this gym's xid as extid.
                    HandlerContentType.startActivity(
                        this,
                        GYMProject(extid = data.xid),
                        0
                    )
                }
            }

            20 -> {
                line.visibility = View.GONE
                btnLayout.visibility = View.GONE
                mViewModel.getVenueList(data.xid)
            }
        }
    }

    private fun setBanner(data: GYM) {
        // Image URLs arrive as one comma-separated string. For example, 'a.jpg,b.jpg' becomes two
        // FindBanner entries in that order.
        val images = data.playbillimgurl.split(",")
        findBanners.clear()
        images.forEach {
            findBanners.add(FindBanner(picurl = it))
        }
        bannerHeaderView?.setData(findBanners)
    }

    /**
     * Rebuilds two tag rows from the record, inflating one item layout per tag. Old child views
     * are removed first, so a reload does not duplicate the tags.
     */
    private fun setTagList(data: GYM) {
        sellmark.visibility = if (data.sellmark.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The text is assigned whether or not the view is shown.
        sellmark.text = data.sellmark
        val tagnames = data.tagnames
        tips.removeAllViews()
        if (!tagnames.isNullOrEmpty()) {
            val size = tagnames.size
            for (i in 0 until size) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_gym_tag, null, false)
                val tagname = view.findViewById<TextView>(R.id.tagname)
                tagname.text = tagnames[i]
                tips.addView(view)
            }
        }

        val servicetags = data.servicetags
        tips2.removeAllViews()
        if (!servicetags.isNullOrEmpty()) {
            val size = servicetags.size
            for (i in 0 until size) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_gym_tag2, null, false)
                val tagname2 = view.findViewById<TextView>(R.id.tagname2)
                tagname2.text = servicetags[i]
                tips2.addView(view)
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The call is not placed from
     * here, so no call permission is needed.
     */
    private fun callPhone(phone: String?) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phone")
        intent.data = data
        startActivity(intent)
    }

    private fun setLocationInfo(data: GYM) {
        val mLocationManager = TencentLocationManager.getInstance(this)
        // The location field holds JSON with escaping backslashes. These are stripped before
        // parsing into Location, whose position and address become the navigation destination.
        val jsonLocation = JSONUtil.jsonToObject(data.location.replace("\\", ""), Location::class.java)
        // The listener is created once per setDetailsInfo call and reused by every tap on the
        // address row.
        val mLocationListener: TencentLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                // A null location does nothing. The error code and the reason are not inspected.
                if (location != null) {
                    val longitude = location.longitude
                    val latitude = location.latitude

                    Log.d("mLocationListener", "longitude:" + longitude + " latitude:" + latitude)

                    // navigate with the first installed map app
                    when {
                        MapUtil.isTencentMapInstalled() -> {
                            MapUtil.openTencentMap(
                                this@GYMDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonLocation.position.lat,
                                jsonLocation.position.lng,
                                jsonLocation.address
                            )
                        }
                        MapUtil.isGdMapInstalled() -> {
                            MapUtil.openGaoDeNavi(
                                this@GYMDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonLocation.position.lat,
                                jsonLocation.position.lng,
                                jsonLocation.address
                            )
                        }
                        MapUtil.isBaiduMapInstalled() -> {
                            MapUtil.openBaiDuNavi(
                                this@GYMDetailsActivity,
                                latitude,
                                longitude,
                                null,
                                jsonLocation.position.lat,
                                jsonLocation.position.lng,
                                jsonLocation.address
                            )
                        }
                    }
                }
            }


            override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {
            }
        }
        mRlAddress.click {
            // Each tap asks for one fresh fix, delivered on the main looper, so the listener can
            // start activities directly.
            mLocationManager.requestSingleFreshLocation(null, mLocationListener, Looper.getMainLooper())
        }

    }

    private var grabFailDialog: GrabFailDialog? = null

    /**
     * Creates the fragment dialog once. Before each show it updates the id and makes the dialog
     * cancellable, and the fragment manager tag is the dialog class's simple name.
     */
    private fun showGrabFailDialog(id: String?) {
        if (grabFailDialog == null) {
            grabFailDialog = GrabFailDialog()
        }
        grabFailDialog!!.setId(id)
        grabFailDialog!!.isCanCancel = true
        grabFailDialog!!.onUpdateClick = { id ->

        }
        grabFailDialog!!.show(supportFragmentManager, grabFailDialog!!::class.java.simpleName)
    }

    @SuppressLint("WrongConstant")
    private fun initWebView() {
        locationWebView.webChromeClient = object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        locationWebView.settings.apply {
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            loadWithOverviewMode = false
            setGeolocationEnabled(true)
            allowContentAccess = false
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setAppCacheEnabled(true)

            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL


            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            setLoadsImagesAutomatically(true)
            defaultTextEncodingName = "utf-8"
        }
        locationWebView.webViewClient = object : WebViewClient() {
            // Re-attaches the image tap handlers after every page load, because a loadUrl script
            // affects only the current document.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                addImageClickListener(locationWebView)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                return if (url != null) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                } else
                    super.shouldOverrideUrlLoading(view, request)
            }

            // This overload loads the URL inside the web view itself instead of in an external
            // app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                view?.loadUrl(url)
                return true

            }
        }

        // Downloads are not saved here. The URL is passed to whatever app handles it, and nothing
        // happens if no app does.
        locationWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

    @SuppressLint("WrongConstant")
    private fun initIntroduceWebView() {
        introduceWebView.webChromeClient = object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }

        introduceWebView.settings.apply {
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            loadWithOverviewMode = false
            setGeolocationEnabled(true)
            allowContentAccess = false
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setAppCacheEnabled(true)

            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL


            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            setLoadsImagesAutomatically(true)
            defaultTextEncodingName = "utf-8"
        }
        introduceWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                addImageClickListener(introduceWebView)

                // short content is shown fully, long content collapsed with a "more" toggle
                val contentHeight = view?.contentHeight
                if (contentHeight != null) {
                    val height = (contentHeight * resources.displayMetrics.density).toInt()
                    val dimension = resources.getDimension(R.dimen.dp_250)
                    if (height < dimension.toInt()) {
                        val params = introduceLayout.layoutParams
                        params.width = introduceLayout.layoutParams.width
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        introduceLayout.layoutParams = params
                        lookMore.visibility = View.GONE
                    } else {
                        val params = introduceLayout.layoutParams
                        params.width = introduceLayout.layoutParams.width
                        params.height = dimension.toInt()
                        introduceLayout.layoutParams = params
                        lookMore.visibility = View.VISIBLE
                    }
                }


            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                return if (url != null) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                } else
                    super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                view?.loadUrl(url)
                return true

            }
        }

        introduceWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

    /**
     * Wraps a body fragment in a minimal HTML page with a fixed-scale viewport, then loads it. It
     * first registers the image bridge under imageListner, the name the script in
     * addImageClickListener calls, with the image URLs found in that page. The bridge is added
     * before loading so that it is available to the page being loaded.
     */
    private fun webViewloadUrl(content: String?, webView: WebView) {
        val mContent = "<html>" +
                "<head>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/>" +
                "</head>" +
                "<body>" +
                "${content}" +
                "</body>" +
                "</html>"
        webView.addJavascriptInterface(MJavascriptInterface(this, getImagePath(mContent)), "imageListner")
        webView.loadDataWithBaseURL("", mContent, "text/html", "utf-8", null)
    }

    /**
     * Collects image URLs from img tags whose src ends in one of the listed extensions, matched
     * case-insensitively. Group 1 is the optional quote. With a quote, group 2 is the whole value,
     * e.g. src="img/a.png" yields img/a.png. Without a quote, group 2 is cut at the first
     * whitespace. Tags whose src lacks a listed extension are skipped.
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        val picUrls = ArrayList<String>()
        val ms =
            Pattern.compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>",
                Pattern.CASE_INSENSITIVE
            ).matcher(
                htmlText
            )
        while (ms.find()) {
            var str = ms.group(1)
            if (str != null && str.trim { it <= ' ' }.isNotEmpty()) {
                str = ms.group(2)
            } else {
                str = ms.group(2).split("\\s+".toRegex()).toTypedArray()[0]
            }
            picUrls.add(str)
        }
        return picUrls
    }

    /**
     * Injects a script that gives every img element an onclick calling imageListner.openImage with
     * its src. It reaches only the images present when it runs, which is why onPageFinished calls
     * it.
     */
    private fun addImageClickListener(webView: WebView) {
        webView.loadUrl(
            "javascript:(function(){"
                    + "var imgs = document.getElementsByTagName(\"img\");"
                    + "for(var i=0;i<imgs.length;i++){"
                    + "    imgs[i].onclick=function(){ "
                    + "        window.imageListner.openImage(this.src);"
                    + "    }"
                    + "}"
                    + "})()"
        )
    }

    /**
     * Releases the banner and both web views after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView?.destroy()
        introduceWebView?.destroy()
        locationWebView?.destroy()
    }

}
