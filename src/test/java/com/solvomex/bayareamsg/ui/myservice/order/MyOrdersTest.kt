/*
 * Follows one order through its whole life. The order is created through MyServices and found on
 * the unpaid tab. Tapping it opens the detail screen, which is paid and then refunded. The detail
 * screen is built from the started intent with the order number added. Payment fails to reach
 * WeChat and shows a toast; a WeChatPayEvent posted on the default EventBus then moves the screen
 * on. The final checks read the order's status from the server and the refunded label from a fresh
 * order list.
 */
package com.solvomex.bayareamsg.ui.myservice.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyOrdersTest {

    /** My orders: the unpaid tab lists a new order; its detail pays (WeChat answers in the test) and refunds it. */
    @Test
    fun unpaidOrderIsListedPaidAndRefunded() {
        MyServices.login()
        // order() creates an order and returns its order number, which the detail screen and the
        // final status query both use.
        val no = MyServices.order()
        // Turned first: the recreated screen keeps its pages and what each lists.
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().recreate().get()
        val tabs = orders.findViewById<com.androidkun.xtablayout.XTabLayout>(R.id.titleIndicator)
        tabs.getTabAt(1)!!.select()
        // This assumes the tab pages are fragments in tab order, so index 1 is the page of the tab
        // just selected.
        val page = (orders.supportFragmentManager.fragments[1] as OrderFragment).view!!
        val list = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The height of 4000 pixels is enough here because only the first row is read, through
        // getChildAt(0).
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertTrue(screenTexts(list).containsAll(listOf("湾区城市篮球邀请赛", "待支付")))
        list.getChildAt(0).performClick()
        val next = shadowOf(orders).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)

        // The order number is added to the captured intent so the detail loads this exact order.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(next).putExtra("orderno", no)).setup().get()
        TestBackend.idleUntil { screenTexts(detail).contains("待付款20.0元") }
        detail.findViewById<View>(R.id.mBtnPay).performClick()
        // No WeChat client is present under Robolectric, so the pay tap ends in this toast instead
        // of opening WeChat.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信客户端" }
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        // The detail listens on the default EventBus. After this event it reloads and shows the
        // refund and ticket-folder actions, as the next two checks expect.
        EventBus.getDefault().post(WeChatPayEvent(0, null))
        TestBackend.idleUntil { screenTexts(detail).contains("我要退票") }
        assertTrue(screenTexts(detail).containsAll(listOf("订单完成", "查看票夹")))
        detail.findViewById<View>(R.id.mBtnCancelSignUp).performClick()
        MyServices.confirmDialog()
        TestBackend.idleUntil { screenTexts(detail).contains("已退票") }
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast())
        // After the refund the server must report status 400 for the order.
        assertEquals(400, MyServices.api.getOrderInfo(no).blockingFirst().data.status)
        // The order list names the refunded order as refunded, not as cancelled.
        val all = Robolectric.buildActivity(OrderActivity::class.java).setup().get().supportFragmentManager.fragments[0].view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (all.adapter?.itemCount ?: 0) > 0 }
        all.measure(0, 0); all.layout(0, 0, 1080, 4000)
        // inTicket in the first row of the all-orders page holds the state label.
        assertEquals("订单退款", all.getChildAt(0).findViewById<TextView>(R.id.inTicket).text.toString())
    }
}
