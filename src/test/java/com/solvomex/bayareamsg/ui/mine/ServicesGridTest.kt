/*
 * Logs in through MyServices.login, opens MainActivity and switches to the mine tab. It waits for
 * the server-driven services grid in MineFragment to show its entries. Tapping the grid's second
 * cell must start WebViewActivity with "/h5/mall" in its extras. Tapping the order entry must
 * start OrderActivity.
 */
package com.solvomex.bayareamsg.ui.mine

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.ui.myservice.MyServices
import com.solvomex.bayareamsg.ui.myservice.order.OrderActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesGridTest {

    /** The mine tab, logged in: the server's services grid opens a web service; "订单" opens my orders. */
    @Test
    fun servicesGridAndMyServiceEntries() {
        // Uses the dedicated test mobile and verifies the real name once, so the mine tab shows
        // the logged-in content.
        MyServices.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.mRbMine).performClick()
        TestBackend.idleUntil { screenTexts(main).contains("积分商城") }
        assertTrue(screenTexts(main).containsAll(listOf("志愿时长", "积分商城", "用户协议")))
        // Looked up inside MineFragment's view, so the id resolves to that fragment's grid.
        val grid = main.supportFragmentManager.fragments.first { it is MineFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Drains intents queued by earlier screens, so the next read returns the one started by
        // the grid tap.
        while (shadowOf(main).nextStartedActivity != null) { }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // Matches only the path inside the extras' string form, so the URL's host part does not
        // affect the check.
        assertTrue(web.extras.toString().contains("/h5/mall"))
        main.findViewById<android.view.View>(R.id.mTvOrder).performClick()
        assertEquals(OrderActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
