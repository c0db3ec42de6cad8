/*
 * Runs map features in Robolectric on a tall xxhdpi screen, 360 by 1200 dp. SearchMapActivity
 * rejects a blank word and lists the venues a word matches. MapModelActivity puts one marker and
 * one card on the map for each result, and clears both when nothing matches. Markers are read from
 * the TencentMap instance's private markers list through reflection. MapDetailsActivity shows
 * venue p1. With a package named com.tencent.map installed, tapping the address starts an intent
 * aimed at that package, carrying the venue and start coordinates.
 */
package com.solvomex.bayareamsg.ui.map

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.map.model.MapModelActivity
import com.solvomex.bayareamsg.ui.map.search.SearchMapActivity
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Map search, results on the map, and a venue's details with navigation in a map app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp-xxhdpi")
class MapSearchAndVenueTest {

    @Test
    fun searchOnMapAndNavigateToVenue() {
        // Evaluated only for its initialization, before the first screen is built.
        TestBackend.server
        // The list search refuses an empty word.
        val list = Robolectric.buildActivity(SearchMapActivity::class.java).setup().get()
        list.findViewById<EditText>(R.id.mEtSearch).apply { setText("  ") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())
        // A word lists the venues it matches.
        list.findViewById<EditText>(R.id.mEtSearch).apply { setText("羽毛球") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { "湾区羽毛球馆" in screenTexts(list) }
        // Keeping only texts that start with "湾区" drops the labels and leaves venue names, and
        // exactly one must match.
        assertEquals(listOf("湾区羽毛球馆"), screenTexts(list).filter { it.startsWith("湾区") })

        // A word on the map screen marks each result where it is, with a list row each; a word with no match clears them.
        val map = Robolectric.buildActivity(MapModelActivity::class.java).setup().get()
        // Gives -1 while the list or its adapter is absent, so rows() > 0 cannot pass early and
        // rows() == 0 means an adapter reported no results.
        val rows = { map.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: -1 }
        @Suppress("UNCHECKED_CAST")
        val markers = { TencentMap::class.java.getDeclaredField("markers").apply { isAccessible = true }
            .get((map.findViewById<ViewGroup>(R.id.mMapView).getChildAt(0) as MapView).map) as List<Marker> }
        map.findViewById<EditText>(R.id.mEtSearch).apply { setText("体育中心") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { rows() > 0 }
        // Each marker is formatted as title, then latitude and longitude. For example, one event
        // at 22.49,113.92 gives "湾区城市篮球邀请赛 22.49,113.92".
        assertEquals(listOf("湾区城市篮球邀请赛 22.49,113.92"), markers().map { "${it.title} ${it.position.latitude},${it.position.longitude}" })
        assertEquals(1, rows())
        // Its card names it and tells where it is.
        assertEquals(listOf("湾区城市篮球邀请赛", "湾区体育中心体育馆"), screenTexts(map.findViewById<View>(R.id.recyclerView)))
        map.findViewById<EditText>(R.id.mEtSearch).apply { setText("不存在的地方") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { rows() == 0 }
        // A word with no match must empty both the card list and the markers.
        assertEquals(listOf(0, 0), listOf(rows(), markers().size))

        // Venue details, then navigation opens the installed map app from here to the venue.
        val intent = Intent(RuntimeEnvironment.getApplication(), MapDetailsActivity::class.java).putExtra("id", "p1").putExtra("name", "湾区交响音乐会")
        val details = Robolectric.buildActivity(MapDetailsActivity::class.java, intent).setup().get()
        // The venue details arrive asynchronously, so the check waits for the address text first.
        TestBackend.idleUntil { "湾区音乐厅（滨海大道1号）" in screenTexts(details) }
        assertTrue(screenTexts(details).contains("湾区音乐厅（滨海大道1号）"))
        assertEquals("交响乐团经典曲目专场。", details.findViewById<TextView>(R.id.introduce).text.toString())
        // Registers the package with Robolectric's package manager, so the details screen finds
        // that map app installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.map" })
        details.findViewById<View>(R.id.mRlAddress).performClick()
        var nav: Intent? = null
        // The intent may be started after asynchronous work, so the test polls until one is
        // queued.
        TestBackend.idleUntil { nav = shadowOf(details).nextStartedActivity; nav != null }
        assertEquals("com.tencent.map", nav!!.`package`)
        // The data string is passed as the failure message, so a mismatch prints the whole URI.
        // tocoord is the venue at 22.519,113.938, and fromcoord is the start at 22.53,113.93.
        assertTrue(nav!!.dataString!!, nav!!.dataString!!.contains("tocoord=22.519,113.938") && nav!!.dataString!!.contains("fromcoord=22.53,113.93"))
    }
}
