/*
 * Shows search results both as markers on a Tencent map and as a horizontal list, and keeps the
 * selected marker and list row in step. It observes the activity-shared view model: each new
 * search word starts a search, and each successful result rebuilds every marker and list row.
 * While a search is loading, the host activity's search is disabled. Tapping a marker, its info
 * window or a list row goes through moveMarker, which restores the previous marker, centres the
 * camera, scrolls the list and highlights the new marker. The map view is created in initLocation,
 * and the lifecycle overrides dereference it with !!, so they rely on initDataAndView having run
 * first.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.JSONUtil
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle

class SearchMapModelResultFragment : BaseFragment<SearchMapModelViewModel, ViewDataBinding>() {

    /**
     * Scoped to the activity, so the host activity and this fragment share the same search word
     * and result LiveData.
     */
    override val mViewModel: SearchMapModelViewModel by activityViewModels()

    /**
     * Created on the first successful result and reused after that, so the item-click handler is
     * attached only once.
     */
    private var mapModelResultAdapter: MapModelResultAdapter? = null

    /** 当前地图 */
    protected var mapV: MapView? = null

    /** 前一个mapMarker */
    private var oldMarker: Marker? = null

    /** The current results' markers, in row order. */
    private val markers = ArrayList<Marker>()

    companion object {
        // Puts only the tag into the arguments bundle, under the key "tag".
        fun newInstance(tag: String, type: Int = -1): SearchMapModelResultFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val f = SearchMapModelResultFragment()
            f.arguments = args
            return f
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun getLayoutId(): Int = R.layout.fragment_search_model_result

    override fun getMViewModelVariableId(): Int = -1

    /**
     * The MapView is forwarded each lifecycle call from the fragment's matching callback.
     */
    override fun onResume() {
        mapV!!.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapV!!.onPause()
        super.onPause()
    }

    /**
     * The map is destroyed together with the fragment's view. The field is cleared, so the
     * null-safe call in onDestroy does nothing afterwards.
     */
    override fun onDestroyView() {
        mapV!!.onDestroy()
        mapV = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        mapV?.onDestroy()
        super.onDestroy()
        // The reference is cleared once the map has been destroyed.
        mapV = null
    }

    override fun onStart() {
        mapV!!.onStart()
        super.onStart()
    }

    override fun onStop() {
        mapV!!.onStop()
        super.onStop()
    }

    /**
     * The list scrolls sideways to match the markers. Its adapter is attached only once results
     * arrive.
     */
    override fun initDataAndView() {
        val mRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        val mHorizontalLayoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        mRecyclerView.layoutManager = mHorizontalLayoutManager

        initLocation()
    }

    /**
     * Builds the MapView in code inside the mMapView container, then wires up the location layer,
     * info windows and click handling on its map.
     */
    private fun initLocation() {
        mapV = MapView(mActivity)
        requireView().findViewById<FrameLayout>(R.id.mMapView).addView(mapV)
        val map = mapV!!.map
        val tencentLocationManager = TencentLocationManager.getInstance(mActivity)

        // Shared by the location listener and the location source. It is non-null only between
        // activate and deactivate, so a fix arriving outside that window is dropped.
        var mLocationChangedListener: LocationSource.OnLocationChangedListener? = null
        val mLocationListener: TencentLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation, error: Int, reason: String?) {
                // A fix is forwarded only when its error code is 0 and the map has an active
                // listener.
                if (error == 0 && mLocationChangedListener != null) {
                    // Copies the Tencent fix into an android.location.Location, the type the map's
                    // listener accepts.
                    val mLocation: Location = Location(location.provider)
                    val latitude = location.latitude
                    val longitude = location.longitude
                    mLocation.latitude = latitude
                    mLocation.longitude = longitude
                    mLocation.accuracy = location.accuracy
                    mLocation.bearing = location.bearing
                    Log.d("mLocationListener", "longitude:$longitude latitude:$latitude")
                    mLocationChangedListener!!.onLocationChanged(mLocation)
                }
            }

            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
        }
        val mLocationSource: LocationSource = object : LocationSource {
            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                mLocationChangedListener = onLocationChangedListener
                // Each activation asks for one fresh fix, delivered on the main looper, rather
                // than continuous updates.
                tencentLocationManager.requestSingleFreshLocation(null, mLocationListener, Looper.getMainLooper())
            }

            override fun deactivate() {
                tencentLocationManager.removeUpdates(mLocationListener)
                mLocationChangedListener = null
            }
        }
        // The location source is set before the my-location layer is enabled. The transparent
        // stroke and fill hide the accuracy circle.
        map.setLocationSource(mLocationSource)
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.icon(BitmapDescriptorFactory.fromResource(0))
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.fillColor(Color.TRANSPARENT)
        map.setMyLocationStyle(myLocationStyle)
        map.isMyLocationEnabled = true

        // Both methods build the same view showing the marker's title.
        map.setInfoWindowAdapter(object: TencentMap.InfoWindowAdapter{
            override fun getInfoWindow(marker: Marker?): View {
                val view = View.inflate(context, R.layout.custom_infowindow, null)
                val mTitle = view.findViewById<TextView>(com.touchtv.nanshan.R.id.mTitle)
                mTitle.text = marker!!.title
                return view
            }

            override fun getInfoContents(marker: Marker?): View {
                val view = View.inflate(context, R.layout.custom_infowindow, null)
                val mTitle = view.findViewById<TextView>(com.touchtv.nanshan.R.id.mTitle)
                mTitle.text = marker!!.title
                return view
            }

        })
        // Icon for the selected marker. setMarkersAndRecycleView uses the culture icon for
        // unselected ones.
        val pointCustom = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_point)
        map.setOnInfoWindowClickListener(object : TencentMap.OnInfoWindowClickListener{
            override fun onInfoWindowClick(marker: Marker?) {
                moveMarker(marker, map, pointCustom)
            }

            override fun onInfoWindowClickLocation(width: Int, height: Int, x: Int, y: Int) {
            }
        })
        // Returning true consumes the tap, so moveMarker alone decides the camera and which info
        // window shows.
        map.setOnMarkerClickListener(object :TencentMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                moveMarker(marker, map, pointCustom)
                return true
            }
        })
        // Several info windows may be open at once, so moveMarker hides the previous one itself.
        map.enableMultipleInfowindow(true)
    }

    /**
     * Selects a marker. It resets oldMarker to the culture icon and hides its window, then moves
     * the camera to the marker at zoom 15 with no tilt or bearing. Next it scrolls the list to the
     * row stored in the tag, and finally gives the marker the point icon and shows its window. For
     * example, tapping the marker tagged 3 scrolls to row 3. The marker must be non-null and have
     * an integer tag.
     */
    private fun moveMarker(
        marker: Marker?,
        map: TencentMap,
        pointCustom: BitmapDescriptor
    ) {
        val cultureCustom = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_culture)
        oldMarker?.setIcon(cultureCustom)
        oldMarker?.hideInfoWindow()
        map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(marker!!.position.latitude, marker.position.longitude),
                    15f, 0f, 0f
                ))
        )
        // The tag was set as an Int, so its string form parses back to the same row index.
        val index = Integer.parseInt(marker.tag.toString())
        val mRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        mRecyclerView.smoothScrollToPosition(index)
        marker.setIcon(pointCustom)
        marker.showInfoWindow()
        // Remembered so the next selection can restore this marker.
        oldMarker = marker
    }

    //标点
    private fun setMarkersAndRecycleView(
        map: TencentMap,
        pointCustom: BitmapDescriptor,
        shows: List<Show>
    ) {
        // Default icon for every new marker, the same one moveMarker restores.
        val cultureCustom = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_culture)
        // Each result's own position, from its location JSON with the backslashes stripped.
        val addData = ArrayList<LatLng>()
        for (show in shows) {
            // The location field holds JSON with escaped quotes. Stripping backslashes turns
            // {\"position\":...} into parseable {"position":...}.
            val position = JSONUtil.jsonToObject(show.location.replace("\\", ""), com.solvomex.bayareamsg.model.Location::class.java).position
            addData.add(LatLng(position.lat, position.lng))
        }
        //标记
        map.clear()
        markers.clear()
        oldMarker = null

        // One marker per show, in the same order, so shows[i], addData[i] and markers[i] always
        // describe the same result.
        for (i in addData.indices){
            val marker = map.addMarker(
                MarkerOptions(addData[i])
                    .icon(cultureCustom)
                    .flat(true)
                    .rotation(0f)
                    .infoWindowAnchor(0.5f, 1f)
                    .viewInfoWindow(true)
                    .title(shows[i].name)
            )
            // The tag stores the marker's index in addData. The adapter gets the shows in the same
            // order, so this index is also the marker's row in the RecyclerView.
            marker.tag = i
            marker.isInfoWindowEnable = true
            marker.isClickable = true
            markers.add(marker)
        }

        // The click handler is attached only on first creation. Later results just swap the data,
        // so the handler keeps the map and icon from the first call but reads the markers field,
        // which is always current.
        if (mapModelResultAdapter == null) {
            mapModelResultAdapter = MapModelResultAdapter(mActivity, shows.toMutableList())
            val mRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
            mRecyclerView.adapter = mapModelResultAdapter

            // A row at the first or last visible position may be partly cut off, so it is scrolled
            // fully into view. In every case the marker at the same index is then selected.
            mapModelResultAdapter!!.onItemClick = {
                val snapRecycleView = (requireView().findViewById<RecyclerView>(R.id.recyclerView)).layoutManager as LinearLayoutManager
                if (snapRecycleView.findFirstVisibleItemPosition() == it || snapRecycleView.findLastVisibleItemPosition() == it) {
                    val mRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
                    mRecyclerView.smoothScrollToPosition(it)
                }
                moveMarker(markers[it], map, pointCustom)
            }
        } else {
            mapModelResultAdapter!!.setNewData(shows.toMutableList())
        }
    }

    /**
     * The cast requires the host activity to be MapModelActivity.
     */
    private fun isCanSearch(isCan: Boolean) {
        (requireActivity() as MapModelActivity).isEnableSearch(isCan)
    }

    override fun initViewObserver() {
        // Each word event is handled once and calls search with 1, 20 and the word.
        mViewModel.mSearchWord.observe(this, Observer<Event<String>> {
            it.contentIfNotHandled?.let { word -> mViewModel.search(1, 20, word) }
        })
        mViewModel.mSearchResult.observe(this, Observer<Event<Result<List<Show>>>> {
            it.contentIfNotHandled?.let { result ->
                if (result.status == Status.SUCCESS) {
                    // Only a successful result rebuilds the view. Null data becomes an empty list,
                    // which clears all markers and rows.
                    setMarkersAndRecycleView(mapV!!.map, BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_point), result.data.orEmpty())
                }
                // Search is disabled while loading and re-enabled on any other status, including
                // failure.
                isCanSearch(result.status != Status.LOADING)
            }
        })
    }
}
