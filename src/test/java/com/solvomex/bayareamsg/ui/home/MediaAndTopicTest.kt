/*
 * Runs Robolectric tests of the media account screen and the special topic screen against
 * TestBackend. The media test reads the account's follow flag from the API before opening
 * MediaActivity, so it can compute what the follow button and the server should show after one
 * click. The media test then recreates the activity and waits for its news list. The topic test
 * loads SpecialActivity once, recreates it, and checks that both subtopic lists still appear. Rows
 * are found by their shown title through rowOf and shownText. The started activity's extras are
 * then checked.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.solvomex.bayareamsg.rowOf
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.shownText
import org.robolectric.RuntimeEnvironment
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A media account's page and a special topic's page. */
@RunWith(RobolectricTestRunner::class)
class MediaAndTopicTest {
    /**
     * Built with RetrofitUtils, as MyServices.api is, so the test reads and changes the same
     * backend state the screens use.
     */
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun mediaPageListsItsNewsAndFollows() {
        TestBackend.login()
        // Read before the screen opens, because both expected values after the click are derived
        // from it: focus 0 gives "已关注" and a server value of 1.
        val focus = api.getMediaInfo("m1").blockingFirst().data.isfocus
        // As the video feed and the article page open it, then turned.
        val a = Robolectric.buildActivity(MediaActivity::class.java, Intent(ctx, MediaActivity::class.java)
            .putExtra("mediapk", "m1").putExtra("media", "湾区新闻台").putExtra("isFocus", focus)).setup().recreate().get()
        // The lists fill asynchronously, so the assertions wait until the second news title is on
        // screen.
        TestBackend.idleUntil(30) { screenTexts(a).contains("滨海步道新段开放") }
        println("[media] " + screenTexts(a))
        assertTrue(screenTexts(a).containsAll(listOf("湾区新闻台", "新闻", "视频", "湾区志愿服务季正式启动", "滨海步道新段开放")))
        // This title appears only under the topic's second tab, so its absence shows the media
        // page lists only its own news.
        assertFalse(screenTexts(a).contains("城市美术馆推出夏季特展"))

        val button = a.findViewById<TextView>(R.id.mBtnInfoAttention)
        // Kept so that the wait ends when the label changes, not after a fixed delay.
        val before = button.text.toString()
        button.performClick()
        TestBackend.idleUntil { button.text.toString() != before }
        assertEquals(if (focus == 0) "已关注" else "关注", button.text.toString())
        // Checks the server as well as the label. A flag of 1 must become 0, and a flag of 0 must
        // become 1.
        assertEquals(1 - focus, api.getMediaInfo("m1").blockingFirst().data.isfocus)

        rowOf(shownText(a.window.decorView, "滨海步道新段开放")!!).performClick()
        assertEquals("n2", shadowOf(a).nextStartedActivity.getStringExtra("zxid"))
        // The right-hand icon must bring up a dialog, here the latest one shown.
        a.findViewById<View>(R.id.mImgRight).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun specialTopicByItsSubtopics() {
        // Turned once opened: the recreated topic keeps each subtopic's list.
        val opened = Robolectric.buildActivity(SpecialActivity::class.java, Intent(ctx, SpecialActivity::class.java)
            .putExtra("zxid", "s1")).setup()
        // The first instance must have loaded its lists before recreate, so the later wait proves
        // the recreated screen shows them again.
        TestBackend.idleUntil(30) { screenTexts(opened.get()).contains("滨海步道新段开放") }
        val a = opened.recreate().get()
        TestBackend.idleUntil(30) { screenTexts(a).contains("滨海步道新段开放") }
        println("[special] " + screenTexts(a))
        assertTrue(screenTexts(a).containsAll(listOf("一份关于湾区出行、文化与运动的指南。", "湾区动态", "文化生活", "湾区志愿服务季正式启动", "滨海步道新段开放")))
        // Tab index 1 is the second subtopic, and only its list holds the museum title.
        a.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        TestBackend.idleUntil { screenTexts(a).contains("城市美术馆推出夏季特展") }
        rowOf(shownText(a.window.decorView, "城市美术馆推出夏季特展")!!).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ContentActivity::class.java.name, next.component!!.className)
        assertEquals("n3", next.getStringExtra("zxid"))
    }
}
