package com.solvomex.bayareamsg.ui.home

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.rowOf
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.shownText
import org.robolectric.RuntimeEnvironment
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the home jobs rest on: paging to the empty page, and the login gates. */
@RunWith(RobolectricTestRunner::class)
class PagingAndLoginGateTest {
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    private val ctx = RuntimeEnvironment.getApplication()

    /** Scrolls [list] to its end until the footer says there is no more, as a user flicking down. */
    private fun scrollToEnd(list: RecyclerView) {
        TestBackend.idleUntil(20) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            screenTexts(list).contains("没有更多数据了")
        }
    }

    @Test
    fun pagingLoadsEachPageOnceAndStopsAtTheEmptyPage() {
        // 45 comments on one article: pages of 20, 20, 5, then an empty page ends the list.
        TestBackend.login()
        val have = api.getCommentList(1, 1000, "n3").blockingFirst().data.list.size
        for (k in have until 45) api.comment(Comment("n3", "城市美术馆推出夏季特展", "第${k}条：特展很值得一看", 2)).blockingFirst()
        val article = Robolectric.buildActivity(ContentActivity::class.java, Intent(ctx, ContentActivity::class.java).putExtra("zxid", "n3")).setup()
        val a = article.get()
        val comments = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { comments.adapter != null }
        scrollToEnd(comments)
        val adapter = comments.adapter as ContentCommentAdapter
        assertEquals(45, adapter.mData.size)
        assertEquals(45, adapter.mData.map { it.content }.toSet().size)
        // Leaving the article and coming back reloads its comments without listing any twice.
        article.pause().stop().restart().start().resume()
        TestBackend.idleUntil { adapter.mData.size != 45 }
        assertEquals(adapter.mData.size, adapter.mData.map { it.content }.toSet().size)

        // The home feed: one short page, then the empty page ends it without repeating a row.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.mRbHome).performClick()
        TestBackend.idleUntil(30) { screenTexts(main).contains("周末惠民演出票开抢") }
        val feed = rowOf(shownText(main.window.decorView, "周末惠民演出票开抢")!!).parent as RecyclerView
        scrollToEnd(feed)
        assertEquals(listOf("n1", "n4", "s1"), (feed.adapter as HomeContentAdapter).mData.map { it.id })
    }

    @Test
    fun loginGates() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SPUtils.exit()
        val a = Robolectric.buildActivity(ContentActivity::class.java, Intent(ctx, ContentActivity::class.java).putExtra("zxid", "n1")).setup().get()
        TestBackend.idleUntil { a.findViewById<android.widget.TextView>(R.id.mTvMedia).text.isNotEmpty() }
        fun opensLogin(): Boolean = generateSequence { shadowOf(main).nextStartedActivity }
            .any { it.component?.className == LoginActivity::class.java.name }

        // Writing a comment is checked on the device: logged out, the login screen opens, no editor.
        a.findViewById<View>(R.id.mEdtComment).performClick()
        assertTrue(opensLogin())
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it is com.solvomex.bayareamsg.widget.EditSheetDialog })
        // Liking is checked by the server: its refusal opens the login screen, and the count stays.
        val likes = a.findViewById<android.widget.TextView>(R.id.mTvLikeNum).text.toString()
        a.findViewById<View>(R.id.mLike).performClick()
        TestBackend.idleUntil { opensLogin() }
        assertEquals(likes, a.findViewById<android.widget.TextView>(R.id.mTvLikeNum).text.toString())

        // Logged in, the editor opens instead.
        TestBackend.login()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        a.findViewById<View>(R.id.mEdtComment).performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().any { it is com.solvomex.bayareamsg.widget.EditSheetDialog && it.isShowing })
        assertTrue(!opensLogin())
    }
}
