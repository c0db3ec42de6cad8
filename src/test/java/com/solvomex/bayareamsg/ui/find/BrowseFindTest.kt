/*
 * Drives the find tab of MainActivity on a tall xxhdpi screen, so that its lists are laid out.
 * Once the tab's sections have loaded, the first four icons of mRvKing are clicked in turn, and
 * each started intent is checked for its target class and extras. The first exhibition row and the
 * first ticket row are checked for their targets. A keyword search in SearchAllActivity must list
 * one show and leave out another. Finally, six screens are built, recreated and polled for a title
 * the backend serves them. screenTexts reads the texts of a view tree, and every wait goes through
 * TestBackend.idleUntil.
 */
package com.solvomex.bayareamsg.ui.find

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.find.calendar.CalendarActivity
import com.solvomex.bayareamsg.ui.find.cinema.CinemaActivity
import com.solvomex.bayareamsg.ui.find.discount.DiscountActivity
import com.solvomex.bayareamsg.ui.find.exhibition.ExhibitionDetailsActivity
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.ui.find.music.MusicActivity
import com.solvomex.bayareamsg.ui.find.search.SearchAllActivity
import com.solvomex.bayareamsg.ui.find.show.ShowDetailsActivity
import com.solvomex.bayareamsg.ui.find.subject.SubjectActivity
import com.solvomex.bayareamsg.ui.find.subject.SubjectListActivity
import com.solvomex.bayareamsg.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The find tab, its icons and lists as routed by HandlerContentType, and the screens they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp-xxhdpi")
class BrowseFindTest {

    @Test
    fun findTabIconsListsSearchCalendarAndThemeScreens() {
        TestBackend.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.mRbFind).performClick()
        val root = main.window.decorView
        // Waiting for both a section heading and an exhibition title means the tab's content has
        // been shown before any row is clicked.
        TestBackend.idleUntil { "主题活动" in screenTexts(root) && "城市美术馆夏季特展" in screenTexts(root) }
        // Drains the queue of started intents, stopping at the first null, so later
        // nextStartedActivity calls see only what the clicks below start.
        generateSequence { shadowOf(main).nextStartedActivity }.toList()

        // The four icons route by link prefix.
        val king = root.findViewById<RecyclerView>(R.id.mRvKing)
        // Each click is paired with the intent it starts, so opened[i] is the target of icon i.
        val opened = (0 until 4).map {
            king.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(GYMActivity::class.java, CalendarActivity::class.java, DiscountActivity::class.java,
                SubjectListActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // The third icon carries its par extra and the fourth its subject id; the first two icons'
        // extras are not checked.
        assertEquals("20", opened[2].getStringExtra("par"))
        assertEquals("t1", opened[3].getStringExtra("id"))
        // A show opens its details, an exhibition its reservation screen.
        root.findViewById<RecyclerView>(R.id.mRvExhibition).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ExhibitionDetailsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        root.findViewById<RecyclerView>(R.id.mRvTickets).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ShowDetailsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Global search: a word lists the matching shows only.
        root.findViewById<View>(R.id.mEdtSearch).performClick()
        val search = start(SearchAllActivity::class.java, shadowOf(main).nextStartedActivity)
        val box = search.findViewById<EditText>(R.id.mEtSearch)
        box.setText("音乐节")
        // The search is fired by the keyboard's search action, not by a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { screenTexts(search).any { "湾区海滨音乐节" in it } }
        assertTrue(screenTexts(search).toString(), screenTexts(search).any { "湾区海滨音乐节" in it })
        // Both titles contain 音乐, but only one contains 音乐节, so this shows the whole word was
        // matched.
        assertTrue(screenTexts(search).none { "湾区交响音乐会" in it })

        // The screens the icons and rows open list what the backend serves for them, also once turned.
        for ((intent, served) in listOf(opened[1] to "城市美术馆夏季特展", opened[2] to "社区戏剧节·惠民场",
                opened[3] to "湾区交响音乐会", Intent().setClass(main, MusicActivity::class.java) to "湾区海滨音乐节",
                Intent().setClass(main, CinemaActivity::class.java) to "湾区交响音乐会",
                Intent().setClass(main, SubjectActivity::class.java) to "湾区音乐季")) {
            // Class.forName on the intent's component builds the right screen from a plain intent.
            // recreate() before get() makes the check apply to the screen as rebuilt after a
            // configuration change.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().recreate().get()
            TestBackend.idleUntil { screenTexts(screen).any { served in it } }
            assertTrue(screen.javaClass.simpleName + screenTexts(screen), screenTexts(screen).any { served in it })
        }
    }

    /**
     * Builds an activity of class c with intent, runs it through setup() so it is created and
     * resumed, and returns it.
     */
    private fun <T : Activity> start(c: Class<T>, intent: Intent): T = Robolectric.buildActivity(c, intent).setup().get()
}
