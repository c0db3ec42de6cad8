/*
 * Shows one place, read from a JSON intent extra, on a map and lets the user hand it off to an
 * external map app. initLocation builds a MapView in code, puts it into a frame, centres the
 * camera on the place at zoom 15 and adds a marker titled with its address, with the info window
 * already open. Starting coordinates come from intent extras and are overwritten by one device
 * location fix, which is requested when the map activates its location source. Taps on the marker
 * or its info window pass those coordinates and the place to openMap.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.MapUtil
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle

class SingleMapActivity : BaseActivity<SearchMapModelViewModel, ViewDataBinding>() {
    /**
     * Stays null until initLocation creates it. onResume, onPause and onDestroy use safe calls and
     * so tolerate null, but onStart and onStop use !! and throw unless the view was created before
     * they run.
     */
    protected var mapV: MapView? = null
    /**
     * Each lifecycle override forwards to the map view first and then calls the superclass.
     */
    override fun onResume() {
        mapV?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapV?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapV?.onDestroy()
        super.onDestroy()
    }

    override fun onStart() {
        mapV!!.onStart()
        super.onStart()
    }

    override fun onStop() {
        mapV!!.onStop()
        super.onStop()
    }

    override fun getLayoutId(): Int = R.layout.activity_single_map
    override val mViewModel: SearchMapModelViewModel by viewModels()
    override fun getMViewModelVariableId(): Int = -1

    /**
     * Sets up the toolbar with a back icon that calls onBackPressed, then builds the map.
     */
    override fun initDataAndView() {
        val toolbar: Toolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("地图")
        initLocation()
    }

    private fun initLocation() {
        // Captured by the location source and the location listener: activate sets it and
        // deactivate clears it. The location callback only updates the coordinates while it is
        // non-null.
        var mLocationChangedListener: LocationSource.OnLocationChangedListener? = null
        // Both default to 0.0 when the extras are missing. They are vars captured by the closures
        // below, so a later tap sees any value written by the location callback.
        var longitude: Double = intent.getDoubleExtra("longitude", 0.0)
        var latitude: Double = intent.getDoubleExtra("latitude", 0.0)
        // The "json" extra is required: !! throws if it is absent. position.lat, position.lng and
        // address drive the camera, the marker and openMap.
        val location: Location = JSONUtil.jsonToObject(
            intent.getStringExtra("json")!!, Location::class.java)

        // The view must be created and attached before its map object is read on the next lines.
        mapV = MapView(this@SingleMapActivity)
         findViewById<FrameLayout>(R.id.mFrame).addView(mapV)
        // 获取地图对象（TencentMap类，已在SDK中）
        val map = mapV!!.map
        val mLocationManager = TencentLocationManager.getInstance(this@SingleMapActivity)
        val mLocationListener: TencentLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(
                tencentLocation: TencentLocation,
                error: Int,
                reason: String?
            ) {
                // Coordinates change only on ERROR_OK while the source is active. A fix that
                // returns any other error leaves the extras' values, so openMap may get 0.0, 0.0
                // if the extras were missing.
                if (TencentLocation.ERROR_OK == error && mLocationChangedListener != null) {
                    longitude = tencentLocation.longitude
                    latitude = tencentLocation.latitude
                }
            }

            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
        }
        map.setLocationSource(object : LocationSource {
            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                // The listener is stored before the request so that the callback condition passes.
                // requestSingleFreshLocation asks for one fix, delivered on the main looper.
                mLocationChangedListener = onLocationChangedListener
                // 开始定位
                mLocationManager.requestSingleFreshLocation(
                    null,
                    mLocationListener,
                    Looper.getMainLooper()
                )
            }

            // Clearing the listener stops later callbacks from changing coordinates; removeUpdates
            // detaches the location listener.
            override fun deactivate() {
                mLocationChangedListener = null
                mLocationManager.removeUpdates(mLocationListener)
            }
        })
        // The accuracy circle's stroke and fill are made transparent.
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.icon(BitmapDescriptorFactory.fromResource(0))
        myLocationStyle.strokeColor(Color.TRANSPARENT) // 设置组透明
        myLocationStyle.fillColor(Color.TRANSPARENT) // 设置组透明
        map.setMyLocationStyle(myLocationStyle)
        //设置定位数据
        map.setMyLocationEnabled(true)
        // /添加自定义的标点信息展示窗体
        val infoWindowAdapter: TencentMap.InfoWindowAdapter =
            object : TencentMap.InfoWindowAdapter {
                // 返回自定义的window，显示标点标题
                override fun getInfoWindow(marker: Marker): View? {
                    // getInfoWindow and getInfoContents build the same view: the layout is
                    // inflated with the marker's title, which is location.address for the single
                    // marker.
                    val view: View =
                        View.inflate(
                            this@SingleMapActivity,
                            R.layout.custom_infowindow,
                            null
                        )
                    val mTitle =
                        view.findViewById<TextView>(com.touchtv.nanshan.R.id.mTitle)
                    mTitle.text = marker.title
                    return view
                }

                // 与getInfoWindow相同的自定义window
                override fun getInfoContents(marker: Marker): View? {
                    val view: View =
                        View.inflate(
                            this@SingleMapActivity,
                            R.layout.custom_infowindow,
                            null
                        )
                    val mTitle =
                        view.findViewById<TextView>(com.touchtv.nanshan.R.id.mTitle)
                    mTitle.text = marker.title
                    return view
                }
            }
        map.setInfoWindowAdapter(infoWindowAdapter)
       // 标点图标描述
        BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_point)
        // Both info-window callbacks route to openMap with the current coordinates and the place.
        map.setOnInfoWindowClickListener(object : TencentMap.OnInfoWindowClickListener {
            //地图infowindow被点击
            override fun onInfoWindowClick(marker: Marker) {
                openMap(latitude, longitude, location)
            }

            override fun onInfoWindowClickLocation(width: Int, height: Int, x: Int, y: Int) {
                openMap(latitude, longitude, location)
            }
        })

        map.setOnMarkerClickListener(
            object : TencentMap.OnMarkerClickListener {
                // Returning true marks the tap as handled after the marker opens an external map.
                override fun onMarkerClick(marker: Marker): Boolean {
                   openMap(latitude, longitude, location)
                    return true
                }
            })
        map.enableMultipleInfowindow(true)
        // 设置预览时地图的中心经纬度和地图级别
        map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(LatLng(location.position.lat, location.position.lng), 15f, 0f, 0f)
            )
        )
        // The marker sits on the same lat/lng as the camera centre, so it appears in the middle of
        // the first view.
        val point = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_map_culture)
        val lng = LatLng(location.position.lat, location.position.lng)
        val marker = map.addMarker(
            MarkerOptions(lng)
                .icon(point)
                .flat(true)
                .rotation(0f)
                .infoWindowAnchor(0.5f, 1F)
                .viewInfoWindow(true)
                .title(location.address)
        )
        // The info window is enabled and shown at once, so the address is visible without a tap.
        marker.setInfoWindowEnable(true)
        marker.setClickable(true)
        marker.showInfoWindow()
    }

    /**
     * Checks installed apps in a fixed order: Tencent Map, then Gaode, then Baidu. Only the first
     * one found is opened; if none is installed, nothing happens. Each call gets the start
     * coordinates (device fix or extras) and then the place's lat, lng and address.
     */
    private fun openMap(latitude: Double, longitude: Double, location: Location) {
        if (MapUtil.isTencentMapInstalled()) {
            MapUtil.openTencentMap(
                this@SingleMapActivity,
                latitude,
                longitude,
                null,
                location.position.lat,
                location.position.lng,
                location.address
            )
        } else if (MapUtil.isGdMapInstalled()) {
            MapUtil.openGaoDeNavi(
                this@SingleMapActivity,
                latitude,
                longitude,
                null,
                location.position.lat,
                location.position.lng,
                location.address
            )
        } else if (MapUtil.isBaiduMapInstalled()) {
            MapUtil.openBaiDuNavi(
                this@SingleMapActivity,
                latitude,
                longitude,
                null,
                location.position.lat,
                location.position.lng,
                location.address
            )
        }
    }
}
