/*
 * Tests what the order detail offers in each order state, and how the all-orders list pages. The
 * detail helper builds an OrderDetailActivity for a given order number. The state test checks an
 * unpaid order's countdown and buttons, cancels it, then opens a free ticket that is complete at
 * once. The paging test makes 22 cancelled orders, checks the first page of 20, and then forces
 * the footer to load the next page.
 */
package com.solvomex.bayareamsg.ui.myservice.order

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import com.solvomex.bayareamsg.ui.myservice.wallet.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {

    /**
     * Builds the detail screen for one order number; each call makes a new activity, so several
     * orders can be checked side by side.
     */
    private fun detail(no: String) =
        Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("orderno", no)).setup().get()

    /** What the detail offers per state: unpaid → countdown, cancel and pay; cancelled → nothing; paid, not refundable → wallet only. */
    @Test
    fun detailOffersWhatEachOrderStateAllows() {
        MyServices.login()
        val unpaid = detail(MyServices.order())
        TestBackend.idleUntil { screenTexts(unpaid).any { it.startsWith("已为您锁票，请在 1") } }
        val shown = screenTexts(unpaid)
        // The regex accepts 14 or 15 minutes left, so a clock tick between loading and reading
        // still matches; the message shows every text that was on screen.
        assertTrue(shown.toString(), shown.any { Regex("已为您锁票，请在 1[45]:\\d\\d 完成付款，逾期将取消订单").matches(it) })
        assertTrue(unpaid.findViewById<View>(R.id.mBtnPay).isShown && unpaid.findViewById<View>(R.id.mBtnCancelSignUp).isShown)
        unpaid.findViewById<View>(R.id.mBtnCancelSignUp).performClick()
        MyServices.confirmDialog()
        TestBackend.idleUntil { screenTexts(unpaid).contains("订单取消") }
        // Once the order is cancelled, the whole button bar is hidden, not only its buttons.
        assertFalse(unpaid.findViewById<View>(R.id.btnLayout).isShown)

        // A free ticket is paid at once; this show takes no refunds, so only the wallet is offered.
        val free = detail(MyServices.order("p2", "pf3", "pf3F"))
        TestBackend.idleUntil { screenTexts(free).contains("订单完成") }
        assertFalse(free.findViewById<View>(R.id.mBtnCancelSignUp).isShown)
        // On a completed order the pay button opens the wallet instead of paying.
        free.findViewById<View>(R.id.mBtnPay).performClick()
        assertEquals(WalletActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)
    }

    /** Paging: the all-orders list shows 20, the footer loads page 2 after them, with no row twice. */
    @Test
    fun ordersListLoadsTheNextPageOnce() {
        MyServices.login()
        // Each order is cancelled at once so 22 orders exist without any staying unpaid; total is
        // read with a page size of 100 to count every order.
        repeat(22) { MyServices.api.cancelOrder(MyServices.order()).blockingFirst() }
        val total = MyServices.api.getOrderList(-1, 1, 100).blockingFirst().data.list!!.size
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = (orders.supportFragmentManager.fragments[0] as OrderFragment).view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseRecyclerViewAdapter<ExhitionReservation>).getMData()
        // Before any scrolling, the adapter holds exactly the first page of 20 rows.
        assertEquals(20, rows.size)
        // The 100000-pixel height lays out the footer after the 20 rows, which starts the load of
        // page 2.
        list.measure(0, 0); list.layout(0, 0, 1080, 100000)
        TestBackend.idleUntil { rows.size > 20 }
        // Page 2 adds at most 20 rows, so the expected size is the total capped at 40. For
        // example, a total of 22 gives 22.
        assertEquals(minOf(total, 40), rows.size)
        // The order numbers must all be distinct, which shows page 2 was appended once and no row
        // was added twice.
        assertEquals(rows.size, rows.map { it.orderno }.toSet().size)
    }
}
