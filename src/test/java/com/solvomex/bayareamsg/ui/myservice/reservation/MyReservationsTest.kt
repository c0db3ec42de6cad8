/*
 * Checks that a reservation appears in the reservation list and can be cancelled. It books slot
 * e1am through the API and keeps the returned order number. It then finds that order's row in the
 * first page's adapter and taps it to open the state screen. The test cancels there, confirms the
 * dialog, and checks the server's scene status.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.bean.PostTicket
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.view.View

@RunWith(RobolectricTestRunner::class)
class MyReservationsTest {

    /** My reservations: tomorrow's slot is listed, its state screen cancels it. */
    @Test
    fun reservationIsListedAndCancelled() {
        MyServices.login()
        // postReservation returns the order number that ties together the row, the started intent
        // and the final status query.
        val no = MyServices.api.postReservation(PostTicket("e1am")).blockingFirst().data.orderno
        // Turned first: the recreated screen keeps its pages and what each lists.
        val screen = Robolectric.buildActivity(ReservationActivity::class.java).setup().recreate().get()
        // The first fragment in the manager is taken as the page that lists this reservation.
        val list = screen.supportFragmentManager.fragments.first().view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val row = (list.adapter as BaseRecyclerViewAdapter<ExhitionReservation>).getMData().indexOfFirst { it.orderno == no }
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(no, next.getStringExtra("orderno"))

        // The state screen is built from the intent the list started, so it receives the same
        // orderno extra.
        val state = Robolectric.buildActivity(ReservationStateActivity::class.java, next).setup().get()
        TestBackend.idleUntil { screenTexts(state).contains("城市美术馆夏季特展") }
        state.findViewById<View>(R.id.mBtnCancelSignUp).performClick()
        MyServices.confirmDialog()
        // The cancel label disappearing from the screen marks that the cancellation was applied.
        TestBackend.idleUntil { !screenTexts(state).contains("取消预约") }
        assertFalse(screenTexts(state).contains("取消预约"))
        // After the cancellation the server must report scene status 150 for this reservation.
        assertEquals(150, MyServices.api.getReservation(no).blockingFirst().data.scenestatus)
    }
}
