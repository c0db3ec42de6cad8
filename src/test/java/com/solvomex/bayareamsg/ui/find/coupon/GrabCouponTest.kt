/*
 * Covers coupons against TestBackend on a 3000dp tall screen. The first test lists the coupon
 * centre and opens and recreates the guide. It grabs the first campaign from its detail, checking
 * through api that stock falls by one, and follows the success dialog to the grabbed coupon. It
 * then finds that coupon again in the recreated coupon list and gives it up through a confirm
 * dialog. The second test adds three campaigns with addCampaign, which writes into the server's
 * seed JSON by reflection. It checks countdown texts, sold-out buttons, a single grab per tap, and
 * a refused grab of a sold-out campaign.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.next
import com.solvomex.bayareamsg.row
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.gym.GYMCouponDetailActivity
import com.solvomex.bayareamsg.ui.myservice.gym.GYMCouponListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Coupon centre, guide, detail, grab; my venue coupons, give one up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp") // tall enough for every campaign row to be laid out
class GrabCouponTest {
    /**
     * Shared by both tests to read stock and coupon records straight from the backend, independent
     * of what the screens show.
     */
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    @Test
    fun grabACouponInItsDetailThenGiveItUpInMyCoupons() {
        TestBackend.server
        TestBackend.login()
        val centre = Robolectric.buildActivity(CouponCenterActivity::class.java).setup().get()
        // Nothing is clicked until the centre's list shows the football coupon.
        TestBackend.idleUntil { screenTexts(centre).contains("五人制足球场地券") }
        assertTrue(screenTexts(centre).contains("更多抢劵预告"))

        // The guide lists the coming campaigns too.
        centre.findViewById<View>(R.id.mMoreDisDiscount).performClick()
        // Turned first: the recreated screen keeps its pages and what each lists.
        val guide = Robolectric.buildActivity(CouponGuideActivity::class.java, next(centre, CouponGuideActivity::class.java)).setup().recreate().get()
        TestBackend.idleUntil { screenTexts(guide).contains("羽毛球单人券") }
        assertTrue(screenTexts(guide).contains("抢券预告"))

        // A tap on the campaign opens its detail, whose button grabs one.
        val list = centre.findViewById<RecyclerView>(R.id.discountContentRecyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(CouponDetailActivity::class.java, next(centre, CouponDetailActivity::class.java)).setup().get()
        TestBackend.idleUntil { detail.findViewById<TextView>(R.id.mTvConfirm).text == "立即抢劵" }
        // Stock is read just before the grab, so the check below is relative: 7 before must give 6
        // after.
        val before = api.getCouponDetail("cp1").blockingFirst().data.stocknum
        detail.findViewById<View>(R.id.mTvConfirm).performClick()
        // The grab result appears as a dialog fragment tagged GrabSuccessDialog in the detail's
        // own fragment manager.
        TestBackend.idleUntil { detail.supportFragmentManager.findFragmentByTag("GrabSuccessDialog") != null }
        assertEquals(before - 1, api.getCouponDetail("cp1").blockingFirst().data.stocknum)
        val dialog = detail.supportFragmentManager.findFragmentByTag("GrabSuccessDialog") as DialogFragment
        // The dialog's mTvUpdate button starts the grabbed coupon's detail, which next then reads
        // from the detail screen.
        dialog.requireView().findViewById<View>(R.id.mTvUpdate).performClick()
        val grabbed = Robolectric.buildActivity(GYMCouponDetailActivity::class.java, next(detail, GYMCouponDetailActivity::class.java)).setup().get()
        TestBackend.idleUntil { grabbed.findViewById<TextView>(R.id.mTvTitle).text == "待使用" }
        assertEquals("待使用", grabbed.findViewById<TextView>(R.id.mTvTitle).text)

        // My coupons: the grabbed one, usable; giving it up marks it cancelled.
        // Turned once listed: the recreated screen keeps its pages and what each lists.
        val listed = Robolectric.buildActivity(GYMCouponListActivity::class.java).setup()
        TestBackend.idleUntil { screenTexts(listed.get()).contains("五人制足球场地券") }
        // The list is recreated after its first load and then waited on again, so the row is
        // clicked in the rebuilt screen.
        val mine = listed.recreate().get()
        TestBackend.idleUntil { screenTexts(mine).contains("五人制足球场地券") }
        row(mine, "五人制足球场地券").performClick()
        val own = Robolectric.buildActivity(GYMCouponDetailActivity::class.java, next(mine, GYMCouponDetailActivity::class.java)).setup().get()
        TestBackend.idleUntil { own.findViewById<TextView>(R.id.mTvTitle).text == "待使用" }
        own.findViewById<View>(R.id.cancel).performClick()
        // Giving up asks for confirmation in a plain dialog, whose confirm button is reached
        // through ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm).performClick()
        TestBackend.idleUntil { own.findViewById<TextView>(R.id.mTvTitle).text == "已取消" }
        assertEquals("已取消", own.findViewById<TextView>(R.id.mTvTitle).text)
        // The coupon's id, taken from the detail screen's id extra, must be among the records the
        // backend returns.
        assertTrue(api.getRecordCouponList(150, 1, 100).blockingFirst().data.list.any { it.xid == own.intent.getStringExtra("id") })
    }

    /** A campaign that opens in 90 minutes counts down to its start; one sold out cannot be grabbed. */
    @Test
    fun couponCountdownsAndStock() {
        TestBackend.server
        TestBackend.login()
        // Truncated to whole seconds, so a 90-minute start reads exactly 01:30:00 when shown
        // within the same second; otherwise it reads 01:29:xx, which the check below also accepts.
        val now = LocalDateTime.now().withNano(0)
        // cpSoon opens in 90 minutes with 10 left. cpGone opened an hour ago with none left.
        // cpOpen opened an hour ago with 10 left.
        addCampaign("cpSoon", "即将开抢测试券", now.plusMinutes(90), 10)
        addCampaign("cpGone", "已抢光测试券", now.minusHours(1), 0)
        addCampaign("cpOpen", "抢券进行中测试券", now.minusHours(1), 10)

        val guide = Robolectric.buildActivity(CouponGuideActivity::class.java, Intent().putExtra("type", "notice")).setup().get()
        TestBackend.idleUntil { screenTexts(guide).containsAll(listOf("即将开抢测试券", "已抢光测试券")) }
        val soon = row(guide, "即将开抢测试券").findViewById<TextView>(R.id.mTime).text.toString()
        assertTrue(soon, soon == "距开抢 01:30:00" || soon.startsWith("距开抢 01:29:"))
        assertEquals("即将开抢", row(guide, "即将开抢测试券").findViewById<TextView>(R.id.mBtn).text)
        assertEquals("已抢光", row(guide, "已抢光测试券").findViewById<TextView>(R.id.mBtn).text)
        // A running one is grabbed from the guide itself.
        val open = row(guide, "抢券进行中测试券")
        // A guide row's grab dialog is shown in the child fragment manager of the fragment holding
        // that row, so the manager is found from the row before the click.
        val dialogs = FragmentManager.findFragment<Fragment>(open).childFragmentManager
        open.findViewById<View>(R.id.mBtn).performClick()
        TestBackend.idleUntil { dialogs.findFragmentByTag("GrabSuccessDialog") != null }
        assertTrue(dialogs.findFragmentByTag("GrabSuccessDialog") != null)

        // Its detail counts down too, a tick each second.
        val soonDetail = Robolectric.buildActivity(CouponDetailActivity::class.java, Intent().putExtra("id", "cpSoon")).setup().get()
        val time = soonDetail.findViewById<TextView>(R.id.mTime)
        // Requiring isShown plus the countdown prefix ensures the view is visible and counting,
        // not showing a grab state.
        TestBackend.idleUntil { time.isShown && time.text.startsWith("距开抢 01:") }
        val first = time.text.toString()
        // Any change from the first reading shows that the countdown updates on its own.
        TestBackend.idleUntil(3) { time.text.toString() != first }
        assertTrue("$first then ${time.text}", time.isShown && time.text.startsWith("距开抢 01:") && time.text.toString() != first)
        // At zero it asks for the campaign again, which then can be grabbed; its section tabs stay one set.
        addCampaign("cpNow", "开抢在即测试券", LocalDateTime.now().withNano(0).plusSeconds(3), 10)
        val opening = Robolectric.buildActivity(CouponDetailActivity::class.java, Intent().putExtra("id", "cpNow")).setup().get()
        TestBackend.idleUntil { opening.findViewById<TextView>(R.id.mTvConfirm).text == "立即抢劵" }
        // Comparing the whole list catches duplicated tabs as well as missing ones.
        assertEquals(listOf("抢券须知", "用券规则", "失约说明"), screenTexts(opening.findViewById<View>(R.id.titleIndicator)))
        // One tap on the opened campaign grabs it once: one success, no "already taken" answer.
        opening.findViewById<View>(R.id.mTvConfirm).performClick()
        TestBackend.idleUntil { opening.supportFragmentManager.findFragmentByTag("GrabSuccessDialog") != null }
        // This condition is expected to stay false, so the call is a bounded wait that gives any
        // second reply time to arrive before the checks below.
        TestBackend.idleUntil(2) { ShadowToast.showedToast("您已领取过该优惠券") }
        assertTrue(opening.supportFragmentManager.findFragmentByTag("GrabSuccessDialog") != null)
        assertFalse(ShadowToast.showedToast("您已领取过该优惠券"))

        val detail = Robolectric.buildActivity(CouponDetailActivity::class.java, Intent().putExtra("id", "cpGone")).setup().get()
        TestBackend.idleUntil { detail.findViewById<TextView>(R.id.mTvConfirm).text == "已抢光" }
        detail.findViewById<View>(R.id.mTvConfirm).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "已抢光" }
        assertEquals("已抢光", ShadowToast.getTextOfLatestToast())
        assertEquals(null, detail.supportFragmentManager.findFragmentByTag("GrabSuccessDialog"))
        // After the refused grab, no record of the sold-out coupon exists.
        assertTrue(api.getRecordCouponList(0, 1, 100).blockingFirst().data.list.none { it.name == "已抢光测试券" })
    }

    /** Puts a campaign into the backend stand-in's state, opening at [start], with [left] coupons. */
    private fun addCampaign(xid: String, name: String, start: LocalDateTime, left: Int) {
        // Reads the server's private st field and its seed field by reflection, so the new
        // campaign is served from the same state the screens query.
        val st = TestBackend.server.javaClass.getDeclaredField("st").also { it.isAccessible = true }.get(TestBackend.server)
        val list = (st.javaClass.getDeclaredField("seed").also { it.isAccessible = true }.get(st) as JsonObject).getAsJsonArray("coupons")
        // Calling again with an xid already in the list adds nothing.
        if (list.any { (it as JsonObject).get("xid").asString == xid }) return
        // A deep copy of cp1 supplies every other field and leaves cp1 itself unchanged.
        val c = list.map { it as JsonObject }.first { it.get("xid").asString == "cp1" }.deepCopy()
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        c.addProperty("xid", xid); c.addProperty("name", name)
        // The campaign ends two days after it starts, so it is still running throughout the test.
        c.addProperty("starttime", start.format(f)); c.addProperty("endtime", start.plusDays(2).format(f))
        // With 5 sold out of 5 + left, exactly left remain: left 10 gives a total of 15, and left
        // 0 gives a total of 5 with 5 sold and none remaining.
        c.addProperty("totalnum", 5 + left); c.addProperty("salednum", 5)
        list.add(c)
    }
}
