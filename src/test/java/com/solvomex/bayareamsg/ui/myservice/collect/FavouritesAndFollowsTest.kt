/*
 * Tests two personal lists end to end against the test backend. Each test seeds its state through
 * the API, opens the screen and acts through its views and confirm dialog. It then asks the
 * server, not the screen, whether the items are gone. The favourites test deletes through edit
 * mode and select-all. The follows test unfollows from a button inside the first row of the media
 * tab.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.CollectAction
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import com.solvomex.bayareamsg.ui.myservice.attention.AttentionActivity
import com.solvomex.bayareamsg.ui.myservice.attention.NewsMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesAndFollowsTest {

    /** Favourites: two collected articles are listed, then "管理", select all and delete removes both. */
    @Test
    fun collectedArticlesAreDeletedTogether() {
        MyServices.login()
        // Both articles are collected and awaited before the screen is built, so its first load
        // already contains them.
        for (id in listOf("n1", "n3")) MyServices.api.collect(CollectAction(3, id)).blockingFirst()
        // Turned first: the recreated screen keeps its pages and what each lists.
        val screen = Robolectric.buildActivity(CollectActivity::class.java).setup().recreate().get()
        val list = screen.supportFragmentManager.fragments.first { it is NewsCollectFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) >= 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        // screenTexts gathers the visible texts of the laid-out rows, so both titles must be bound
        // for this to pass.
        assertTrue(screenTexts(list).containsAll(listOf("湾区志愿服务季正式启动", "城市美术馆推出夏季特展")))

        screen.findViewById<View>(R.id.mTvRightText).performClick()
        // The box is marked pressed before the click, as a finger press would leave it, before
        // select-all is applied.
        screen.findViewById<CheckBox>(R.id.mCbSelectAll).apply { isPressed = true; performClick() }
        screen.findViewById<View>(R.id.mTvDelete).performClick()
        MyServices.confirmDialog()
        // This polls until the server reports an empty or null list, because the delete request
        // finishes asynchronously.
        TestBackend.idleUntil { MyServices.api.getNewsCollectList(3, 1, 20).blockingFirst().data.list.isNullOrEmpty() }
        assertEquals(0, MyServices.api.getNewsCollectList(3, 1, 20).blockingFirst().data.list?.size ?: 0)
    }

    /** Follows: a followed media account is listed on the media tab and unfollowed from its row. */
    @Test
    fun followedMediaIsUnfollowed() {
        MyServices.login()
        // The media account m2 is followed through the same collect call the articles use, with 5
        // as the first argument; the later list query uses 5 too.
        MyServices.api.collect(CollectAction(5, "m2")).blockingFirst()
        val screen = Robolectric.buildActivity(AttentionActivity::class.java).setup().get()
        // Selecting tab 1 brings up the media page, so NewsMediaFragment has a view before its
        // list is looked up.
        screen.findViewById<com.androidkun.xtablayout.XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        val list = screen.supportFragmentManager.fragments.first { it is NewsMediaFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        assertTrue(screenTexts(list).contains("文体资讯"))
        // The unfollow button lives inside the first row's item view, not on the screen itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mBtnAttention).performClick()
        MyServices.confirmDialog()
        TestBackend.idleUntil { MyServices.api.getNewMediaList(5, 1, 20).blockingFirst().data.list.isNullOrEmpty() }
        assertTrue(MyServices.api.getNewMediaList(5, 1, 20).blockingFirst().data.list.isNullOrEmpty())
    }
}
