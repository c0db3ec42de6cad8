package com.solvomex.bayareamsg.ui.home

import android.media.AudioManager
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RadioButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.childOf
import com.solvomex.bayareamsg.firstShown
import com.solvomex.bayareamsg.rowOf
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.shownText
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.play.SmallVideoPlayer
import com.cwh.mvvm_base.base.net.RetrofitUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The home tab: the news feed by channel with its banners, and the video channel. */
@RunWith(RobolectricTestRunner::class)
class HomeNewsFeedTest {

    private lateinit var screen: ActivityController<MainActivity>

    private fun home(): Pair<MainActivity, android.view.View> {
        TestBackend.server
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.findViewById<RadioButton>(R.id.mRbHome).performClick()
        TestBackend.idleUntil(30) { screenTexts(main).containsAll(listOf("周末惠民演出票开抢", "专题：湾区生活指南")) }
        return main to main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    @Test
    fun newsFeedByChannelWithBanners() {
        val (main, home) = home()
        val shown = screenTexts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("推荐", "湾区", "文化", "视频", "湾区志愿服务季正式启动", "专题：湾区生活指南")))
        // A banner opens what it links: the special topic s1.
        val banner = shownText(home, "专题：湾区生活指南")!!
        childOf<ViewPager>(banner).performClick()
        val topic = shadowOf(main).nextStartedActivity
        assertEquals(SpecialActivity::class.java.name, topic.component!!.className)
        assertEquals("s1", topic.getStringExtra("zxid"))

        // The channel 湾区 lists its own news, and a row opens the article.
        home.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        TestBackend.idleUntil { screenTexts(home).contains("滨海步道新段开放") }
        // It has no banner, and its list can still be pulled down to refresh.
        val pull = childOf<SwipeRefreshLayout>(shownText(home, "滨海步道新段开放")!!).parent as SwipeRefreshLayout
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f))
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        assertTrue(pull.isRefreshing)
        TestBackend.idleUntil { !pull.isRefreshing }
        rowOf(shownText(home, "滨海步道新段开放")!!).performClick()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(ContentActivity::class.java.name, article.component!!.className)
        assertEquals("n2", article.getStringExtra("zxid"))

        // Two channels away and back, 推荐 still shows its banner.
        val tabs = home.findViewById<XTabLayout>(R.id.titleIndicator)
        tabs.getTabAt(2)!!.select()
        tabs.getTabAt(0)!!.select()
        TestBackend.idleUntil { screenTexts(home).contains("专题：湾区生活指南") }
        assertTrue(screenTexts(home).contains("专题：湾区生活指南"))
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough for both videos of the media to be laid out
    fun videoChannelPlayLikeFollowShare() {
        TestBackend.login()
        val (main, home) = home()
        home.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(3)!!.select()
        TestBackend.idleUntil { firstShown<SmallVideoPlayer>(home) != null }
        val player = firstShown<SmallVideoPlayer>(home)!!
        val row = rowOf(player)

        // Play: the row's player starts and is the one playing.
        player.findViewById<android.view.View>(R.id.start).performClick()
        TestBackend.idleUntil { GSYVideoManager.instance().playTag == "HomeVideoAdapter" }
        assertEquals("HomeVideoAdapter", GSYVideoManager.instance().playTag)

        // Follow (or unfollow) the media: each of its rows says so, and the server keeps it.
        val follow = { rowOf(firstShown<SmallVideoPlayer>(home)!!).findViewById<android.widget.TextView>(R.id.mBtnAttention) }
        val followed = follow().text.toString() == "已关注"
        follow().performClick()
        TestBackend.idleUntil { follow().text.toString() == (if (followed) "关注" else "已关注") }
        val list = row.parent as androidx.recyclerview.widget.RecyclerView
        val rows = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.mBtnAttention)?.text?.toString() }
        assertEquals(List(2) { if (followed) "关注" else "已关注" }, rows)

        // Like: the count goes up by one.
        val likes = row.findViewById<android.widget.TextView>(R.id.mTvLikeNum)
        val before = likes.text.toString().toInt()
        likes.performClick()
        TestBackend.idleUntil { rowOf(firstShown<SmallVideoPlayer>(home)!!).findViewById<android.widget.TextView>(R.id.mTvLikeNum).text.toString() == "${before + 1}" }
        assertEquals("${before + 1}", rowOf(firstShown<SmallVideoPlayer>(home)!!).findViewById<android.widget.TextView>(R.id.mTvLikeNum).text.toString())
        val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
        val served = api.getContentDetailList(1, 20, "视频", null, null, "1").blockingFirst().data.list
        assertTrue(served.all { it.isfocus == (if (followed) 0 else 1) } && served.any { it.isvote == 1 })

        // Share: the share sheet opens.
        row.findViewById<android.view.View>(R.id.mIvMore).performClick()
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)

        // The volume button's icon follows the sound after the tap: silent shows the muted icon.
        main.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val volume = player.findViewById<ImageView>(R.id.volume)
        volume.performClick()
        assertEquals(R.mipmap.icon_mute, shadowOf(volume.drawable).createdFromResId)

        // Closed by the system and restored, the home tab brings each channel's page back.
        val saved = android.os.Bundle()
        screen.pause().stop().saveInstanceState(saved).destroy()
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(saved).get()
        TestBackend.idleUntil(30) { screenTexts(restored).contains("湾区志愿服务季正式启动") }
        val pages = restored.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().childFragmentManager.fragments
        assertEquals(listOf("推荐", "湾区", "文化", "视频"), pages.map { (it as? HomeContentFragment)?.channel ?: (it as HomeVideoFragment).channel })
    }
}
