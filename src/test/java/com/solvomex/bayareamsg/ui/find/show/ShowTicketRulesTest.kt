package com.solvomex.bayareamsg.ui.find.show

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.details
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.grabTickets
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.next
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.seatScreen
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.pause
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.tap
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.text
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.widget.SeatTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Base64

/** The rules buying show tickets rests on: the gates, seat picking, the count stepper, countdown, sign. */
@RunWith(RobolectricTestRunner::class)
class ShowTicketRulesTest {

    /** An unverified user is sent to verify and a user with 3 violations is banned; neither grabs. */
    @Test
    fun verifyAndBanGatesStopTheGrab() {
        TestBackend.server
        for ((mobile, shown) in listOf("13700137007" to "实名认证", "13900139000" to "您的失约次数已累计达到3次，账户封禁30天")) {
            TestBackend.login(mobile)
            val d = details("p6")
            val before = ShadowDialog.getLatestDialog()
            d.findViewById<View>(R.id.mTvConfirm).performClick()
            TestBackend.idleUntil { ShadowDialog.getLatestDialog() !== before }
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertTrue(mobile, dialog.isShowing && screenTexts(dialog.window!!.decorView).contains(shown))
            TestBackend.idleUntil(1) { false }
            assertNull(mobile, shadowOf(d).nextStartedActivity)
        }
    }

    /** Sold seats can't be picked; a free seat toggles and the total follows; a full selection says so. */
    @Test
    fun seatSelectionRules() {
        TestBackend.server
        TestBackend.login("13800138000")
        val select = seatScreen("p1")
        val table = select.findViewById<SeatTable>(R.id.seatView)
        val checker = table.seatChecker!!
        assertTrue(checker.isSold(1, 1) && !checker.isInvalid(1, 1) && !checker.hasSeat(0, 0))
        tap(table, 1, 1)                          // seeded as sold
        select.findViewById<View>(R.id.mSubmit).performClick()
        assertEquals("请选择座位", ShadowToast.getTextOfLatestToast())
        tap(table, 3, 4); tap(table, 3, 5)
        assertEquals("160.00", text(select, R.id.sumPrice))
        tap(table, 3, 4)                          // a second tap unchecks
        assertEquals("80.00", text(select, R.id.sumPrice))
        table.maxSelected = 1
        tap(table, 4, 4)
        assertEquals("最多只能选择1个座位", ShadowToast.getTextOfLatestToast())
        assertEquals("80.00", text(select, R.id.sumPrice))
        pause()
        select.findViewById<View>(R.id.mSubmit).performClick()
        assertEquals("3排5座 ", text(Robolectric.buildActivity(SubmitActivity::class.java, next(select)).setup().get(), R.id.mSeat))
    }

    /** The count stops at the per-person limit and the totals follow it (cash and struck-through list price). */
    @Test
    fun countStepperLimitAndTotals() {
        TestBackend.server
        TestBackend.login("13800138000")
        val grab = grabTickets("p6")
        val add = grab.findViewById<View>(R.id.add)
        TestBackend.idleUntil { text(grab, R.id.mMaxNum) == "每人最多可购买4张" }
        assertEquals("每人最多可购买4张", text(grab, R.id.mMaxNum))
        assertFalse(grab.findViewById<View>(R.id.mSubmit).isEnabled)
        repeat(4) { add.performClick() }
        assertFalse(add.isEnabled)
        assertEquals("80.0", text(grab, R.id.sumPrice))
        assertEquals("240.0元", text(grab, R.id.unitprice))
        grab.findViewById<View>(R.id.sub).performClick()
        assertTrue(add.isEnabled)
        assertEquals("60.0", text(grab, R.id.sumPrice))
        grab.findViewById<View>(R.id.mSubmit).performClick()
        val submit = Robolectric.buildActivity(SubmitActivity::class.java, next(grab)).setup().get()
        assertEquals("60.0", text(submit, R.id.sumPrice))
        assertEquals("180.0元", text(submit, R.id.originalPrice))
    }

    /** While grabbing is open the details count down to its end, a second at a time. */
    @Test
    fun saleCountdownTicks() {
        TestBackend.server
        TestBackend.login("13800138000")
        val d = details("p1")
        val desc = d.findViewById<TextView>(R.id.desc)
        val form = Regex("正在抢票 (\\d+)天(\\d\\d):(\\d\\d):(\\d\\d)")
        fun left() = form.matchEntire(desc.text)!!.groupValues.drop(1).map { it.toLong() }
            .let { (days, h, m, s) -> days * 86400 + h * 3600 + m * 60 + s }
        assertEquals(View.VISIBLE, desc.visibility)
        val first = left()
        assertTrue(first in 19 * 86400L..21 * 86400L)
        TestBackend.idleUntil(5) { left() <= first - 2 }
        assertTrue(left() in first - 4..first - 2)
        // Reloaded as at the countdown's end, the details still open the grab screen once per tap.
        val model = ViewModelProvider(d)[ShowDetailsViewModel::class.java]
        val loaded = model.mContent.value
        model.getContent("p1")
        TestBackend.idleUntil { model.mContent.value !== loaded }
        d.findViewById<View>(R.id.mTvConfirm).performClick()
        TestBackend.idleUntil { model.mUserGrabTicketsState.value != null }
        assertEquals(1, generateSequence { shadowOf(d).nextStartedActivity }.count { it.component?.className == GrabTicketsActivity::class.java.name })
    }

    /** The order sign is Base64(salt + token) on one line, as the backend checks it. */
    @Test
    fun orderSign() {
        val token = "t".repeat(80)
        val sign = OnlinePayUtils.toBase64Sign(token)
        assertEquals(Base64.getEncoder().encodeToString("YOUR_SIGN_SALT$token".toByteArray()), sign)
        assertFalse(sign.contains('\n'))
    }
}
