/*
 * Robolectric tests of the gym session picker. The first walks a whole booking against
 * TestBackend: a venue's details screen, the picker, a date, one free cell, the notes dialog and
 * the success screen, and then it reads the cell back over the API. The second builds
 * TableDateAdapter directly on a six-cell grid and checks the selection rules for paytype 1 and
 * paytype 2. The helper seat builds the grid cells, and idle runs posted main-thread work between
 * taps.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.find.gym.details.GYMDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectGymSessionTest {

    /** The multi-venue session picker: a venue tab, a date, one cell, the notes, success. */
    @Test
    fun reserveOneCellOfAVenueThenSeeTheSuccessScreen() {
        // TestBackend.server is read before logging in and before any screen is built; its value
        // is not used here.
        TestBackend.server
        TestBackend.login()
        // The venue's 立即预订 opens the picker on it.
        val venue = Robolectric.buildActivity(GYMDetailsActivity::class.java, Intent().putExtra("id", "g1").putExtra("name", "湾区体育中心")).setup().get()
        // The confirm button is only clicked once it is shown, so the details have loaded before
        // the picker is asked for.
        TestBackend.idleUntil { venue.findViewById<View>(R.id.mTvConfirm).isShown }
        venue.findViewById<View>(R.id.mTvConfirm).performClick()
        // The picker is built from the exact intent the details screen started, so it receives
        // whatever extras the venue passed.
        val picker = Robolectric.buildActivity(SelectGymActivity::class.java, shadowOf(venue).nextStartedActivity).setup().get()
        val table = { picker.findViewById<RecyclerView>(R.id.tableRecyclerView) }
        // Elvis binds tighter than the comparison, so a missing adapter counts as 0 items and the
        // wait goes on.
        TestBackend.idleUntil { table().adapter?.itemCount ?: 0 > 0 }
        assertTrue(screenTexts(picker).containsAll(listOf("五人制足球场", "室内篮球场")))
        // Tomorrow's table, so that no hour has passed yet.
        picker.findViewById<RecyclerView>(R.id.dateRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The condition never holds, so this only runs the looper for the whole allowance of 3,
        // which gives the new date's table time to load.
        TestBackend.idleUntil(3) { false }
        val cells = (table().adapter as TableDateAdapter).getMData()
        // A status of 200 marks a free cell, the same default that seat uses. If no cell is free
        // the index is -1, and the lookup below yields null, which fails on !!.
        val free = cells.indexOfFirst { it.status == 200 }
        table().findViewHolderForAdapterPosition(free)!!.itemView.performClick()
        idle()
        // Once a cell is checked, the submit button reads 确认预约.
        assertEquals("确认预约", picker.findViewById<TextView>(R.id.mSubmit).text)
        picker.findViewById<View>(R.id.mSubmit).performClick()
        idle()
        val notes = picker.supportFragmentManager.findFragmentByTag("NeedInfoDialog") as DialogFragment
        notes.requireView().findViewById<View>(R.id.mTvUpdate).performClick()
        var done: Intent? = null
        // Each nextStartedActivity call consumes the intent, so the first non-null result is kept
        // in done.
        TestBackend.idleUntil { done = shadowOf(picker).nextStartedActivity; done != null }
        assertEquals(GYMReservationSuccessActivity::class.java.name, done!!.component!!.className)
        val success = Robolectric.buildActivity(GYMReservationSuccessActivity::class.java, done).setup().get()
        // Waits until the success screen shows the logged-in user's name, which means its data has
        // arrived.
        TestBackend.idleUntil { screenTexts(success).contains("陈志远") }
        // The cell is now booked for everyone.
        val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
        // This takes the second underscore-separated part of the cell's xid and reformats it. For
        // example, 12345678 becomes 1234-56-78; anything after the eighth character stays in the
        // day part.
        val date = cells[free].xid.split("_")[1].let { "${it.substring(0, 4)}-${it.substring(4, 6)}-${it.substring(6)}" }
        // The first part of the xid is the venue id. The day's cells are fetched again, the same
        // xid is found, and its status must now be 100, the booked value.
        assertEquals(100, api.getGYMPerformance(cells[free].xid.split("_")[0], date).blockingFirst().data.list.first { it.xid == cells[free].xid }.status)
    }

    /** The time × court cells: one at a time for coupon-only (paytype 1), a run of hours otherwise, never a booked one. */
    @Test
    fun cellSelectionRules() {
        // A bare AppCompatActivity supplies the context, and the app theme is set so that item
        // views inflated with it resolve the app's attributes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // Indices 0, 2 and 4 are court f2 at three consecutive hours; the odd indices are f3, and
        // index 3 is booked. A new list is built per adapter, so no checks carry over.
        fun grid() = mutableListOf(
            seat("f2", "09:00-10:00"), seat("f3", "09:00-10:00"),
            seat("f2", "10:00-11:00"), seat("f3", "10:00-11:00", status = 100),
            seat("f2", "11:00-12:00"), seat("f3", "11:00-12:00"))
        // Each tap binds a fresh holder to a detached RecyclerView and clicks it, then runs the
        // looper so toasts and posted updates land before the asserts.
        fun tap(adapter: TableDateAdapter, at: Int) {
            val parent = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(at))
            adapter.bindViewHolder(holder, at)
            holder.itemView.performClick()
            idle()
        }
        fun checked(adapter: TableDateAdapter) = adapter.getMData().indices.filter { adapter.getMData()[it].isCheck }

        // With paytype 1 only one cell may be checked: tapping 2 after 0 moves the check, and
        // tapping 2 again clears it.
        val coupon = TableDateAdapter(activity, grid(), 1)
        tap(coupon, 0); tap(coupon, 2)
        assertEquals(listOf(2), checked(coupon))
        tap(coupon, 2)
        assertEquals(emptyList<Int>(), checked(coupon))

        val paid = TableDateAdapter(activity, grid(), 2)
        // With paytype 2, f2's 9, 10 and 11 o'clock cells form one run. Unchecking the middle one
        // would split it, so it is refused with a toast, and f3's cell at 5 is ignored.
        tap(paid, 0); tap(paid, 2); tap(paid, 4)
        assertEquals(listOf(0, 2, 4), checked(paid))
        tap(paid, 2)
        assertEquals("必须选择连续的订场", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0, 2, 4), checked(paid))
        tap(paid, 5)
        assertEquals(listOf(0, 2, 4), checked(paid))
        // Unchecking the run's last cell is allowed, which leaves 0 and 2.
        tap(paid, 4)
        assertEquals(listOf(0, 2), checked(paid))

        val booked = TableDateAdapter(activity, grid(), 2)
        // A cell with status 100 is never checked, and the tap also sets its isEn to false.
        tap(booked, 3)
        assertEquals(emptyList<Int>(), checked(booked))
        assertFalse(booked.getMData()[3].isEn)
    }

    /**
     * Cells default to free (200) and enabled, with a unit price of 200.0; the same string serves
     * as timeid and timeName.
     */
    private fun seat(place: String, time: String, status: Int = 200) =
        GymSeat(placeid = place, timeid = time, timeName = time, status = status, isEn = true, unitprice = 200.0)

    /**
     * Advances the main looper by one second of clock time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
