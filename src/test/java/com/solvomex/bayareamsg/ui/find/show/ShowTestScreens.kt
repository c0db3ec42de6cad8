package com.solvomex.bayareamsg.ui.find.show

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.widget.SeatTable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/** Steps the show-ticket tests share: the details screen, the next started screen, a seat tap. */
object ShowTestScreens {

    /** Runs [block] while project [xid] has [n] more daily performances, from a week on, in the stand-in's seed. */
    fun <T> morePerformances(xid: String, n: Int, block: () -> T): T {
        val st = TestBackend.server.javaClass.getDeclaredField("st").apply { isAccessible = true }.get(TestBackend.server)
        val seed = st.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(st) as JsonObject
        val perfs = seed.getAsJsonArray("projects").map { it.asJsonObject }.first { it["xid"].asString == xid }.getAsJsonArray("performances")
        val added = (7 until 7 + n).map { d -> JsonObject().apply { addProperty("xid", "$xid-$d"); addProperty("date", LocalDate.now().plusDays(d.toLong()).toString()); addProperty("projectid", xid) } }
        added.forEach(perfs::add)
        return try { block() } finally { added.forEach(perfs::remove) }
    }

    /** The show's details as the user sees them once loaded. */
    fun details(xid: String): ShowDetailsActivity {
        val details = Robolectric.buildActivity(ShowDetailsActivity::class.java, Intent().putExtra("id", xid)).setup().get()
        TestBackend.idleUntil { details.findViewById<TextView>(R.id.mTitle).text.isNotEmpty() }
        return details
    }

    /** Details, "立即抢票" through the gates, and the grab screen it opens. */
    fun grabTickets(xid: String): GrabTicketsActivity {
        val details = details(xid)
        details.findViewById<View>(R.id.mTvConfirm).performClick()
        return Robolectric.buildActivity(GrabTicketsActivity::class.java, next(details)).setup().get()
    }

    /** The grab screen's "选座" and the seat screen it opens, once its seats are in. */
    fun seatScreen(xid: String): SelectSeatActivity {
        val grab = grabTickets(xid)
        TestBackend.idleUntil { grab.findViewById<RecyclerView>(R.id.mRvTicket).adapter != null }
        check(!grab.findViewById<View>(R.id.mSubmit).isShown) { "a seated show is bought by seat alone" }
        grab.findViewById<View>(R.id.mSelectSeat).performClick()
        val select = Robolectric.buildActivity(SelectSeatActivity::class.java, next(grab)).setup().get()
        TestBackend.idleUntil { select.findViewById<SeatTable>(R.id.seatView).seatChecker != null }
        return select
    }

    fun next(a: Activity): Intent {
        var i: Intent? = null
        TestBackend.idleUntil { i = shadowOf(a).nextStartedActivity; i != null }
        return i ?: throw AssertionError("${a.javaClass.simpleName} started nothing; toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /** A user's pause between taps: the app's click guard ignores a second tap within 500 ms. */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Taps the seat at [row], [col] (as the seat list numbers them) where SeatTable draws it. */
    fun tap(t: SeatTable, row: Int, col: Int) {
        t.draw(Canvas(Bitmap.createBitmap(t.width, t.height, Bitmap.Config.ARGB_8888)))
        val d = t.resources.displayMetrics.density
        val f = t.javaClass.getDeclaredField("cols").apply { isAccessible = true }
        val cols = f.getInt(t)
        val avail = t.width - 28 * d
        val scale = minOf(1f, avail / (cols * 36 * d + 6 * d))
        val offset = maxOf(0f, (avail - (cols * 36 * d + 6 * d) * scale) / 2)
        val x = 28 * d + offset + (6 * d + col * 36 * d + 15 * d) * scale
        val y = 48 * d + (6 * d + row * 36 * d + 15 * d) * scale
        val now = SystemClock.uptimeMillis()
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        t.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0))
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}
