package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.PostCoupon
import com.solvomex.bayareamsg.model.WXPayInfo
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.next
import com.solvomex.bayareamsg.row
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.ui.find.gym.GYMAllCategoryActivity
import com.solvomex.bayareamsg.ui.find.gym.category.SearchGYMActivity
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Venues home, categories, venue search; book a football pitch up to the pay page. */
@RunWith(RobolectricTestRunner::class)
class BookFootballPitchTest {
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the recommended venues to be laid out
    fun browseVenuesThenBookTwoHoursOfAPitchAndPay() {
        TestBackend.server
        TestBackend.login()
        // Each request answers before the next is made, so the page's requests answer in the order
        // they are made and a second ask for the first recommend page would be added to the list.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val home = try {
            Robolectric.buildActivity(GYMActivity::class.java).setup().get().also { home ->
                TestBackend.idleUntil { screenTexts(home).containsAll(listOf("足球", "全部", "湾区体育中心", "全民健身月", "没有更多数据了")) }
            }
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        assertTrue(screenTexts(home).contains("全民健身月"))
        // Each recommended venue is listed once.
        assertEquals(listOf("湾区体育中心", "湾区羽毛球馆"), screenTexts(home).dropWhile { it != "为你推荐" }.filter { it.startsWith("湾区") })
        row(home, "全部").performClick()
        val all = Robolectric.buildActivity(GYMAllCategoryActivity::class.java, next(home, GYMAllCategoryActivity::class.java)).setup().get()
        TestBackend.idleUntil { screenTexts(all).contains("球类运动") }
        row(home, "足球").performClick()
        val search = Robolectric.buildActivity(SearchGYMActivity::class.java, next(home, SearchGYMActivity::class.java)).setup().get()
        TestBackend.idleUntil { screenTexts(search).contains("湾区体育中心") }
        // After a word's rows, a word with no match empties the list; a matching one fills it again.
        // Each word's rows load to their end (没有更多数据了) first: a page still loading would be
        // taken as the next word's.
        for (word in listOf("中心", "游泳馆", "中心")) {
            search.findViewById<EditText>(R.id.mEtSearch).apply { setText(word) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            TestBackend.idleUntil { screenTexts(search).containsAll(if (word == "中心") listOf("湾区体育中心", "没有更多数据了") else listOf("暂无搜索结果")) }
            if (word == "游泳馆") assertTrue(screenTexts(search).contains("暂无搜索结果") && !screenTexts(search).contains("湾区体育中心"))
        }
        row(search, "湾区体育中心").performClick()

        // Venue detail: the pitch's week of dates and its booking types; tomorrow, paid online.
        val shown = Robolectric.buildActivity(FootballDetailsActivity::class.java, next(search, FootballDetailsActivity::class.java)).setup()
        TestBackend.idleUntil { screenTexts(shown.get()).contains("在线支付") }
        // Turned, the detail comes back with its dates and booking types from the kept answers.
        val detail = shown.recreate().get()
        TestBackend.idleUntil { screenTexts(detail).contains("在线支付") }
        detail.findViewById<RecyclerView>(R.id.mDateRv).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.day).performClick()
        TestBackend.idleUntil(2) { false }
        val types = detail.findViewById<RecyclerView>(R.id.mDateTypeRV)
        types.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mBtnSubmit).performClick()
        val pick = next(detail, FootballSelectGymActivity::class.java)
        assertEquals(1, pick.getIntExtra("postion", -1))

        // Time × court cells: two hours in a row on one court.
        // Turned first: the recreated screen keeps its pages and what each lists.
        val select = Robolectric.buildActivity(FootballSelectGymActivity::class.java, pick).setup().recreate().get()
        val table = { page(select, 2).findViewById<RecyclerView>(R.id.tableRecyclerView) }
        TestBackend.idleUntil { table().adapter?.itemCount ?: 0 > 0 }
        val cells = (table().adapter as com.solvomex.bayareamsg.ui.find.gym.session.TableDateAdapter).getMData()
        val first = (0 until cells.size - 2).first { cells[it].status == 200 && cells[it + 2].status == 200 && cells[it].placeid == cells[it + 2].placeid }
        table().findViewHolderForAdapterPosition(first)!!.itemView.performClick()
        idle()
        table().findViewHolderForAdapterPosition(first + 2)!!.itemView.performClick()
        idle()
        assertEquals("确认订场", select.findViewById<TextView>(R.id.mSubmit).text)
        select.findViewById<View>(R.id.mSubmit).performClick()

        // Confirm: the phone number is checked, then the order is made and the pay page opens.
        val submit = Robolectric.buildActivity(FootBallSubmitActivity::class.java, next(select, FootBallSubmitActivity::class.java)).setup().get()
        val phone = submit.findViewById<EditText>(R.id.mEtPhone)
        phone.setText("1380013")
        submit.findViewById<View>(R.id.mSubmit).performClick()
        assertEquals("手机号错误，请重新输入", ShadowToast.getTextOfLatestToast())
        idle()
        phone.setText("13800138000")
        submit.findViewById<View>(R.id.mSubmit).performClick()
        val payIntent = next(submit, SessionOrderPayTypeActivity::class.java)
        val info = payIntent.getParcelableExtra<WXPayInfo>("data")!!
        assertEquals(cells[first].unitprice + cells[first + 2].unitprice, payIntent.getDoubleExtra("sum", 0.0), 0.0)
        assertEquals(50, api.getOrderInfo(info.orderno).blockingFirst().data.status)

        // Pay page: WeChat is absent here; a paid answer confirms the order and shows success.
        val pay = Robolectric.buildActivity(SessionOrderPayTypeActivity::class.java, payIntent).setup().get()
        assertEquals("00:15:00", pay.findViewById<TextView>(R.id.countDown).text)
        pay.findViewById<View>(R.id.mSubmit).performClick()
        assertEquals(pay.getString(R.string.install_wechat_client), ShadowToast.getTextOfLatestToast())
        EventBus.getDefault().post(WeChatPayEvent(0, ""))
        next(pay, FootballPaySuccessActivity::class.java)
        assertEquals(300, api.getOrderInfo(info.orderno).blockingFirst().data.status)

        // 用劵预订, opened on the coupon type: a held coupon of the court's kind goes the coupon way.
        api.getCoupon(PostCoupon("cp1", "ct1")).blockingFirst()
        val byCoupon = Robolectric.buildActivity(FootballSelectGymActivity::class.java, Intent(pick).putExtra("postion", 0)).setup().get()
        val couponTable = { page(byCoupon, 1).findViewById<RecyclerView>(R.id.tableRecyclerView) }
        TestBackend.idleUntil { couponTable().adapter?.itemCount ?: 0 > 0 }
        val free = (couponTable().adapter as com.solvomex.bayareamsg.ui.find.gym.session.TableDateAdapter).getMData().indexOfFirst { it.status == 200 }
        couponTable().findViewHolderForAdapterPosition(free)!!.itemView.performClick()
        idle()
        byCoupon.findViewById<View>(R.id.mSubmit).performClick()
        assertTrue(next(byCoupon, FootBallSubmitActivity::class.java).getBooleanExtra("iscopon", false))
        for (a in listOf(select, submit, pay, byCoupon)) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a)
    }

    @Test
    fun payPageCountsFifteenMinutesDownThenOpensTheOrder() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val intent = Intent().putExtra("data", WXPayInfo(orderno = "X1")).putExtra("sum", 400.0).putExtra("name", "湾区体育中心")
            val pay = Robolectric.buildActivity(SessionOrderPayTypeActivity::class.java, intent).setup().get()
            val shown = { pay.findViewById<TextView>(R.id.countDown).text.toString() }
            assertEquals("00:15:00", shown())
            assertEquals("400.0", pay.findViewById<TextView>(R.id.money).text.toString())
            clock.advanceTimeBy(1, TimeUnit.SECONDS); idle()
            assertEquals("00:14:59", shown())
            clock.advanceTimeBy(14 * 60, TimeUnit.SECONDS); idle()
            assertEquals("00:00:59", shown())
            assertEquals(null, shadowOf(pay).nextStartedActivity)
            clock.advanceTimeBy(59, TimeUnit.SECONDS); idle()
            assertEquals("00:00:00", shown())
            val order = shadowOf(pay).nextStartedActivity
            assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
            assertEquals("X1", order.getStringExtra("orderno"))
            assertTrue(pay.isFinishing)
            EventBus.getDefault().unregister(pay)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    /** The select screen's page for [paytype]. */
    private fun page(a: FragmentActivity, paytype: Int): View = a.supportFragmentManager.fragments
        .filterIsInstance<FootballSelectGymFragment>()
        .first { f -> f.requireArguments().getInt("paytype") == paytype }
        .requireView()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
