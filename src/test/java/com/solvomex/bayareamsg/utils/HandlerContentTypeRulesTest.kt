/*
 * Robolectric tests that pin down HandlerContentType.startActivity. Each case hands it a
 * FindBanner, Content or Show, then checks the target class and string extras of the Intent the
 * host Activity was asked to start. Every route goes through opened(), which takes the started
 * Intent off the shadow's queue right after the call. A route that starts nothing therefore shows
 * up as null, which the negative checks assert.
 */
package com.solvomex.bayareamsg.utils

import android.app.Activity
import android.content.Intent
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.find.calendar.CalendarActivity
import com.solvomex.bayareamsg.ui.find.discount.DiscountActivity
import com.solvomex.bayareamsg.ui.find.exhibition.ExhibitionDetailsActivity
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.ui.find.search.SearchShowActivity
import com.solvomex.bayareamsg.ui.find.show.ShowDetailsActivity
import com.solvomex.bayareamsg.ui.find.subject.SubjectListActivity
import com.solvomex.bayareamsg.ui.home.ContentActivity
import com.solvomex.bayareamsg.ui.home.SpecialActivity
import com.solvomex.bayareamsg.ui.home.VideoDetailActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HandlerContentType: which screen each model opens, by type and by link prefix, with which extras. */
@RunWith(RobolectricTestRunner::class)
class HandlerContentTypeRulesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own host and an
     * empty queue of started intents.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Each call pops one intent, so a route that started two screens would leave the second one
     * for the next check.
     */
    private fun opened(route: () -> Unit): Intent? {
        route()
        return shadowOf(host).nextStartedActivity
    }

    private fun banner(type: Int, link: String) = opened { HandlerContentType.startActivity(host, FindBanner(type = type, link = link, title = "t")) }

    @Test
    fun bannersRouteByTypeThenFirstMatchingLinkPrefix() {
        // The link is also the assertion message, so a failing row names itself. The extra is
        // compared only when a key is given.
        fun check(link: String, screen: Class<*>, key: String?, value: String?) {
            val i = banner(3, link)!!
            assertEquals(link, screen.name, i.component!!.className)
            if (key != null) assertEquals(link, value, i.getStringExtra(key))
        }
        check("/project/rushbuy?topictype=5", DiscountActivity::class.java, "par", "5")
        check("/exhibition/sport", GYMActivity::class.java, null, null)
        check("/project/calendar", CalendarActivity::class.java, null, null)
        // The trailing '&a=b' shows that the value stops at the next parameter.
        check("/project/list?topictype=3&a=b", SearchShowActivity::class.java, "topictype", "3")
        // An empty topictype still opens the search screen, with 10 in the extra.
        check("/project/list?topictype=", SearchShowActivity::class.java, "topictype", "10")
        check("/project/topic?topicid=t1", SubjectListActivity::class.java, "id", "t1")
        check("/project/subscribe?id=p3", ExhibitionDetailsActivity::class.java, "id", "p3")
        check("/project/info?id=p1", ShowDetailsActivity::class.java, "id", "p1")
        check("/news/topic?id=s1", SpecialActivity::class.java, "zxid", "s1")
        check("/news/video?id=v1", VideoDetailActivity::class.java, "zxid", "v1")
        check("/news/info?id=n1", ContentActivity::class.java, "zxid", "n1")
        // An unknown in-app link and type 0 open nothing; type 1 opens the link as a web page.
        assertNull(banner(3, "/project/unknown?id=1"))
        // Under type 3 this link opens ShowDetailsActivity, but under type 0 it opens nothing, so
        // the type decides before any prefix does.
        assertNull(banner(0, "/project/info?id=p1"))
        val web = banner(1, "https://h5.example/a")!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://h5.example/a", web.getStringExtra(WebViewActivity.URL))
    }

    @Test
    fun contentAndShowsRouteByTheirType() {
        // The sixth argument, 'z' plus the type, comes back as the zxid extra. The fifteenth
        // argument is the type that is routed.
        fun content(type: Int) = opened {
            HandlerContentType.startActivity(host, Content("", "", "", "", "", "z$type", "", "https://h5.example/c", "", "m", "", "", "", "",
                    type, "", "", 0, 0, 0, 0, 0, 0, false))
        }
        // Types 0 and 2 both open ContentActivity and type 10 opens the web view. Type 5, which is
        // not in this list, opens nothing.
        assertEquals(listOf(ContentActivity::class.java, VideoDetailActivity::class.java, ContentActivity::class.java,
                SpecialActivity::class.java, WebViewActivity::class.java).map { it.name },
                listOf(0, 1, 2, 3, 10).map { content(it)!!.component!!.className })
        assertEquals("z1", content(1)!!.getStringExtra("zxid"))
        assertNull(content(5))
        // The !! makes any projecttype that opens nothing fail here. For type 1, only the id
        // extra, taken from xid, is checked.
        fun show(projecttype: Int) = opened { HandlerContentType.startActivity(host, Show(xid = "x", projecttype = projecttype)) }!!
        assertEquals(ExhibitionDetailsActivity::class.java.name, show(2).component!!.className)
        assertEquals(ShowDetailsActivity::class.java.name, show(3).component!!.className)
        assertEquals("x", show(1).getStringExtra("id"))
    }
}
