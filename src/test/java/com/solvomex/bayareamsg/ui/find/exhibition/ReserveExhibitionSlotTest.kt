/*
 * Books a slot of exhibition p3 for the user logged in with the given number, inside
 * morePerformances from ShowTestScreens, which receives p3 and 23. The details screen waits for
 * its book button, and the booking screen lists dates ending at p3-29 along with a slot list. The
 * test picks day e3 and its second slot, confirms, and checks the success toast and name. It then
 * opens the reservation state screen, checks its title and time, and cancels through a confirm
 * dialog. The next, text and pause helpers come from the same object.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.morePerformances
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.next
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.pause
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.text
import com.solvomex.bayareamsg.ui.myservice.reservation.ReservationStateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reserving an exhibition slot, seeing the reservation and cancelling it. */
@RunWith(RobolectricTestRunner::class)
class ReserveExhibitionSlotTest {

    @Test
    fun reserveSeeAndCancel() {
        TestBackend.server
        TestBackend.login("13800138000")
        // Thirty days open, more than one page of performances.
        morePerformances("p3", 23) { reserve() }
    }

    /**
     * Each step waits through TestBackend.idleUntil or pause before reading views that are filled
     * later.
     */
    private fun reserve() {
        val details = Robolectric.buildActivity(ExhibitionDetailsActivity::class.java, Intent().putExtra("id", "p3")).setup().get()
        TestBackend.idleUntil { text(details, R.id.mTvConfirm) == "立即预约" }
        details.findViewById<View>(R.id.mTvConfirm).performClick()

        val book = Robolectric.buildActivity(ReservationDetailActivity::class.java, next(details)).setup().get()
        val dates = book.findViewById<RecyclerView>(R.id.mDateRv)
        val slots = book.findViewById<RecyclerView>(R.id.mRvTicket)
        TestBackend.idleUntil { slots.findViewHolderForAdapterPosition(1) != null }
        // Reading the adapter's data rather than its views means dates that are off screen count
        // too.
        assertEquals("p3-29", (dates.adapter as DateAdapter).mData.last().xid)
        // A later day and its afternoon slot, so the slot has not begun whatever the hour.
        val day3 = (dates.adapter as DateAdapter).mData.indexOfFirst { it.xid == "e3" }
        // Scrolled into view first, because findViewHolderForAdapterPosition returns null for an
        // item that is not laid out.
        dates.scrollToPosition(day3)
        pause()
        dates.findViewHolderForAdapterPosition(day3)!!.itemView.findViewById<View>(R.id.day).performClick()
        // The wait ends when the screen enables confirm after the day change.
        TestBackend.idleUntil { book.findViewById<View>(R.id.mTvConfirm).isEnabled }
        pause()
        // Position 1 is the second slot, the afternoon one the comment above relies on.
        slots.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        book.findViewById<View>(R.id.mTvConfirm).performClick()

        val success = Robolectric.buildActivity(ReservationSuccessActivity::class.java, next(book)).setup().get()
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast())
        TestBackend.idleUntil { text(success, R.id.name).isNotEmpty() }
        assertEquals("陈志远", text(success, R.id.name))
        success.findViewById<View>(R.id.myTicket).performClick()

        val state = Robolectric.buildActivity(ReservationStateActivity::class.java, next(success)).setup().get()
        TestBackend.idleUntil { text(state, R.id.mTitle) == "城市美术馆夏季特展" }
        // This time range belongs to the slot at position 1 on day e3.
        assertEquals("13:30-17:30", text(state, R.id.mTime))
        state.findViewById<View>(R.id.mBtnCancelSignUp).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        TestBackend.idleUntil { text(state, R.id.mDesc) == "您已取消预约" }
        assertEquals("您已取消预约", text(state, R.id.mDesc))
        // Only non-emptiness is checked, since the cancel time depends on the clock.
        assertTrue(text(state, R.id.cancelTime).isNotEmpty())
    }
}
