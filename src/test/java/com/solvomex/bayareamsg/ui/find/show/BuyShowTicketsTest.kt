/*
 * Two Robolectric flows that buy show tickets through the ShowTestScreens helpers, with
 * TestBackend as the server. The seated flow picks one seat on the seat map and submits a paid
 * order; payment cannot go on without WeChat, and the order then appears in the orders screen as
 * unpaid. The free flow seeds twenty extra sessions, buys by count and ends on the success screen.
 * Each screen is built from the intent the previous one started, and pause separates repeated taps
 * on the same submit button.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.grabTickets
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.morePerformances
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.next
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.seatScreen
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.pause
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.tap
import com.solvomex.bayareamsg.ui.find.show.ShowTestScreens.text
import com.solvomex.bayareamsg.ui.myservice.order.OrderActivity
import com.solvomex.bayareamsg.widget.SeatTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Buying show tickets, from the show's details to the order, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BuyShowTicketsTest {

    /** A seated show: session, tier, a seat, buyer, submit; without WeChat the order stays unpaid. */
    @Test
    fun seatedPaidOrderStaysUnpaidInMyOrders() {
        TestBackend.server
        TestBackend.login("13800138000")
        val select = seatScreen("p1")
        val table = select.findViewById<SeatTable>(R.id.seatView)
        // Row 2, column 1 is the seat that later reads 2排1座, priced at 80.00.
        tap(table, 2, 1)
        assertEquals("80.00", text(select, R.id.sumPrice))
        select.findViewById<View>(R.id.mSubmit).performClick()

        val submit = Robolectric.buildActivity(SubmitActivity::class.java, next(select)).setup().get()
        assertEquals("2排1座 ", text(submit, R.id.mSeat))
        assertEquals("80.00", text(submit, R.id.sumPrice))
        val phone = submit.findViewById<EditText>(R.id.mEtPhone)
        // A seven-digit number fails the phone check and leaves the screen in place. The full
        // number is entered next.
        phone.setText("1380013")
        submit.findViewById<View>(R.id.mSubmit).performClick()
        assertEquals("手机号错误，请重新输入", ShadowToast.getTextOfLatestToast())
        phone.setText("13800138000")
        // Without this pause, the click guard would drop the second tap on submit.
        pause()
        submit.findViewById<View>(R.id.mSubmit).performClick()
        // The wait ends when the install-WeChat toast appears. The order itself must already
        // exist, since the orders screen lists it.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信客户端" }
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())

        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        TestBackend.idleUntil { screenTexts(orders).contains("湾区交响音乐会") }
        val shown = screenTexts(orders)
        // The list of shown texts is the assertion message, so a failure prints everything the
        // screen showed.
        assertTrue(shown.toString(), shown.contains("湾区交响音乐会") && shown.contains("待支付") && shown.contains("A区 2排1座"))
    }

    /** A free show by count: the order needs no payment and ends on the success screen. */
    @Test
    fun freeOrderByCountEndsOnSuccessScreen() {
        TestBackend.server
        TestBackend.login("13800138000")
        // More sessions than one page: every one is offered.
        val grab = morePerformances("p2", 20) {
            // The limit text is awaited inside the block, so the grab screen has loaded while the
            // extra sessions are still seeded; they are removed when the block returns.
            grabTickets("p2").also { g -> TestBackend.idleUntil { text(g, R.id.mMaxNum) == "每人最多可购买2张" } }
        }
        // The 20 added sessions plus the show's own one make 21 rows.
        assertEquals(21, grab.findViewById<RecyclerView>(R.id.mRvSession).adapter!!.itemCount)
        // The quantity stepper sits at the row's end, beside the limit rather than over it.
        val stepper = grab.findViewById<View>(R.id.sub).parent as View
        val limit = grab.findViewById<View>(R.id.mMaxNum)
        // The limit's right edge is shifted by its parent's left edge and compared with the
        // stepper's left edge. The message prints the raw values.
        assertTrue("${stepper.left} < ${limit.right}", stepper.left >= (limit.parent as View).left + limit.right)
        // A show sold by count offers submit and no seat picking.
        assertTrue(grab.findViewById<View>(R.id.mSubmit).isShown && !grab.findViewById<View>(R.id.mSelectSeat).isShown)
        grab.findViewById<View>(R.id.add).performClick()
        grab.findViewById<View>(R.id.mSubmit).performClick()

        val submit = Robolectric.buildActivity(SubmitActivity::class.java, next(grab)).setup().get()
        assertEquals("提交订单", text(submit, R.id.mSubmit))
        submit.findViewById<View>(R.id.mSubmit).performClick()
        // Submitting with an empty phone field only shows a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        submit.findViewById<EditText>(R.id.mEtPhone).setText("13800138000")
        pause()
        submit.findViewById<View>(R.id.mSubmit).performClick()

        val success = Robolectric.buildActivity(GrabTicketsSuccessActivity::class.java, next(submit)).setup().get()
        TestBackend.idleUntil { text(success, R.id.orderNo).isNotEmpty() }
        // Opening the success screen also finishes the submit screen.
        assertTrue(submit.isFinishing)
        assertEquals("领取成功，请凭票夹二维码到剧场兑换纸质票", text(success, R.id.tip))
        assertTrue(text(success, R.id.orderNo).isNotEmpty())
    }
}
