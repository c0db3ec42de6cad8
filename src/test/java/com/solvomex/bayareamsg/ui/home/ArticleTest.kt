/*
 * Robolectric tests of the article screen and the video article screen, run against TestBackend.
 * Each test opens its screen with a zxid extra and waits for it to load. It then posts a comment
 * through the editor dialog, likes, collects, follows and shares from the bottom bar, and reads
 * the results back through a BayAreaApiService built from RetrofitUtils. The video test also taps
 * the other related video and checks that it replaces the current screen.
 */
package com.solvomex.bayareamsg.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solvomex.bayareamsg.rowOf
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.shownText
import org.robolectric.RuntimeEnvironment
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** An article and a video article: comment, like, collect, follow the media, share. */
@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * Used to read back what the screens wrote, outside of any UI.
     */
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * The intent names the class explicitly and carries the content id as zxid; setup takes the
     * activity through create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, zxid: String): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("zxid", zxid)).setup().get()

    /** Writes a comment in the editor: a too short one cannot be sent, a longer one is. */
    private fun comment(a: Activity, text: String) {
        // Tapping the bar's comment field opens the editor, which is taken to be the most recent
        // dialog.
        a.findViewById<View>(R.id.mEdtComment).performClick()
        val editor = ShadowDialog.getLatestDialog()
        val field = editor.findViewById<EditText>(R.id.mEdtComment)!!
        // A single character leaves submit disabled, so a comment needs more than one character.
        field.setText("好")
        assertFalse(editor.findViewById<TextView>(R.id.mSubmit)!!.isEnabled)
        field.setText(text)
        editor.findViewById<TextView>(R.id.mSubmit)!!.performClick()
        // This toast means the comment was accepted and waits for review.
        TestBackend.idleUntil { ShadowToast.showedToast("评论成功,等待审核") }
        assertTrue(ShadowToast.showedToast("评论成功,等待审核"))
    }

    /** Like, collect, follow and share from the bottom bar; the server keeps the first three. */
    private fun likeCollectFollowShare(a: Activity, zxid: String, follow: () -> TextView) {
        val likes = a.findViewById<TextView>(R.id.mTvLikeNum)
        // The count is parsed before the tap, so the check holds for any seeded number; a
        // non-numeric count throws here.
        val before = likes.text.toString().toInt()
        a.findViewById<View>(R.id.mLike).performClick()
        TestBackend.idleUntil { likes.text.toString() == "${before + 1}" }
        assertEquals("${before + 1}", likes.text.toString())
        a.findViewById<View>(R.id.mTvCollect).performClick()
        TestBackend.idleUntil { ShadowToast.showedToast("收藏成功") }
        // The label is read before the tap so the check works whichever state the seed starts in.
        // The view is found again through follow each time.
        val followed = follow().text.toString()
        follow().performClick()
        TestBackend.idleUntil { follow().text.toString() != followed }
        assertEquals(if (followed == "关注") "已关注" else "关注", follow().text.toString())
        val served = api.getContent(zxid).blockingFirst().data
        // If the label was 关注, the follow must now be stored as 1, otherwise as 0. Like and
        // collect must both be 1 either way.
        assertEquals(listOf(1, 1, if (followed == "关注") 1 else 0), listOf(served.isvote, served.iscollect, served.isfocus))

        a.findViewById<View>(R.id.mTvShare).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Sharing records the content id in MainActivity.shareId.
        assertEquals(zxid, MainActivity.shareId)
    }

    @Test
    fun articleCommentLikeCollectFollowShare() {
        TestBackend.login()
        val a = open(ContentActivity::class.java, "n4")
        TestBackend.idleUntil(30) { a.findViewById<TextView>(R.id.mTvMedia).text.toString() == "文体资讯" }
        // Prints the screen's texts to the test output.
        println("[article] " + screenTexts(a))
        // The seeded like count of n4 is 3.
        assertEquals("3", a.findViewById<TextView>(R.id.mTvLikeNum).text.toString())
        // The header shows the title, and the note while nobody has commented.
        TestBackend.idleUntil { "暂无评论，快来抢沙发吧" in screenTexts(a) }
        assertTrue(screenTexts(a).containsAll(listOf("周末惠民演出票开抢", "暂无评论，快来抢沙发吧")))
        comment(a, "周末一定去看看")
        // The comment must be on the first page of 20 comments for n4.
        assertTrue(api.getCommentList(1, 20, "n4").blockingFirst().data.list.any { it.content == "周末一定去看看" })
        likeCollectFollowShare(a, "n4") { a.findViewById(R.id.mBtnAttention) }
    }

    @Test
    fun videoArticleWithRelatedVideos() {
        TestBackend.login()
        val a = open(VideoDetailActivity::class.java, "v2")
        TestBackend.idleUntil(30) { screenTexts(a).contains("三分钟看湾区新地标") }
        println("[video] " + screenTexts(a))
        comment(a, "球赛看得真过瘾")
        assertTrue(api.getCommentList(1, 20, "v2").blockingFirst().data.list.any { it.content == "球赛看得真过瘾" })
        // The follow button is found by its shown label, in either state.
        likeCollectFollowShare(a, "v2") { shownText(a.window.decorView, "关注") ?: shownText(a.window.decorView, "已关注")!! }
        // The other video of the same media is listed below, and opens in place of this one.
        rowOf(shownText(a.window.decorView, "三分钟看湾区新地标")!!).performClick()
        val next = org.robolectric.Shadows.shadowOf(a).nextStartedActivity
        assertEquals("v1", next.getStringExtra("zxid"))
        // The current screen finishes, so the new video takes its place.
        assertTrue(a.isFinishing)
    }
}
