/*
 * Exercises the practice tab of MainActivity for a logged-in user on a tall screen. It waits for
 * the department figures and the bases, pages the bases with the next-batch control, and opens a
 * featured activity's H5 page. Then, with camera permission granted, it taps scan twice and hands
 * each CaptureActivity request a result through receiveResult. Only the URL result leads to a
 * WebViewActivity. Before each tap it clears queued started activities or idles the looper, so
 * that nextStartedActivity returns the intent from the tap just made.
 */
package com.solvomex.bayareamsg.ui.practice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Practice tab for a logged-in volunteer with a department, then the scanner's result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp-xxhdpi")
class BrowsePracticeAndScanTest {

    @Test
    fun departmentFiguresListsNextBatchAndScan() {
        // This logs in through TestBackend directly rather than MyServices, before MainActivity is
        // built, so the tab loads as the logged-in user.
        TestBackend.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.mRbPractice).performClick()
        val root = main.window.decorView
        // The figures line and the first-batch base come from separate loads, so both are awaited
        // before any assertion.
        TestBackend.idleUntil { screenTexts(root).any { it.startsWith("所在部门本月共举行了") } && "滨海社区实践基地" in screenTexts(root) }
        val shown = screenTexts(root)
        assertTrue(shown.toString(), shown.any { it.startsWith("所在部门本月共举行了") })
        assertTrue(shown.contains("海滨步道清洁行动"))           // featured (istop) activity
        assertTrue(shown.contains("南山图书馆实践基地"))

        // "换一批" asks for the next page of bases (3 a page): page 2 holds the fourth alone.
        root.findViewById<TextView>(R.id.mTvIng).performClick()
        TestBackend.idleUntil { "湾区体育中心实践基地" in screenTexts(root) }
        assertTrue(screenTexts(root).contains("湾区体育中心实践基地"))
        // The first-batch base is gone, which shows the batch was replaced rather than extended.
        assertFalse(screenTexts(root).contains("滨海社区实践基地"))

        // A featured activity opens its H5 page.
        generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val movable = root.findViewById<RecyclerView>(R.id.mRvTickets)
        movable.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The URL itself is the failure message, so a mismatch shows which page was opened.
        assertTrue(web.getStringExtra(WebViewActivity.URL)!!, web.getStringExtra(WebViewActivity.URL)!!.contains("activity/"))

        // Scan: camera granted, the scanner starts; its result opens a portal page, other text nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The first code is plain text and must open nothing; the second is a URL and must be
        // passed on unchanged.
        for ((code, opens) in listOf("hello" to false, "https://practice-portal.example/checkin?a=1" to true)) {
            // One second passes before each scan tap, so the second tap counts as a new tap rather
            // than a repeat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            root.findViewById<TextView>(R.id.mScan).performClick()
            var scan: Intent? = null
            // Polls until the scan tap has started an activity, because the start may wait for the
            // permission check.
            TestBackend.idleUntil { scan = shadowOf(main).nextStartedActivity; scan != null }
            assertEquals(CaptureActivity::class.java.name, scan!!.component!!.className)
            // The scanner's reply is delivered as an OK result whose codedContent extra holds the
            // scanned text.
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("codedContent", code))
            val next = shadowOf(main).nextStartedActivity
            // For plain text, nextStartedActivity must be null, meaning nothing was started after
            // the result.
            if (opens) assertEquals(code, next.getStringExtra(WebViewActivity.URL)) else assertNull(next)
        }
    }
}
