package com.solvomex.bayareamsg.ui.myservice.wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.Sessions
import com.solvomex.bayareamsg.model.Wallet
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTicketsTest {

    /** Wallet: a paid order's paper ticket and a paid court booking are listed under their tabs; each detail shows the server's QR code, which decodes to its check code. */
    @Test
    fun paidTicketAndBookedSessionShowTheirQrCodes() {
        MyServices.login()
        val no = MyServices.order("p2", "pf3", "pf3F")
        val booking = MyServices.bookSession()
        for (n in listOf(no, booking)) MyServices.api.confirmOrder(n).blockingFirst()
        val ticket = MyServices.api.getWalletList(1, 100).blockingFirst().data.list!!.first { it.orderno == no }
        val ticketDetail = openRow<Wallet, WalletDetailActivity>(0, ticket.xid) { it.xid }
        assertEquals(ticket.checkcode, shownCode(ticketDetail))
        assertTrue(shows(ticketDetail, "社区戏剧节·惠民场"))
        assertEquals("纸质票", ticketDetail.findViewById<TextView>(R.id.ticketType).text.toString())

        val session = MyServices.api.getSessionsList(1, 100).blockingFirst().data.list!!.first { it.orderno == booking }
        val sessionDetail = openRow<Sessions, SessionsDetailActivity>(1, session.xid) { it.xid }
        assertEquals(session.checkcode, shownCode(sessionDetail))
        assertTrue(shows(sessionDetail, session.performancename))
    }

    /** Opens the wallet on a tab, taps the row of an item and opens the detail screen it starts. */
    private inline fun <T, reified A : Activity> openRow(pos: Int, xid: String, crossinline id: (T) -> String): A {
        // Turned first: the recreated screen keeps its pages and what each lists.
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, Intent().putExtra("pos", pos)).setup().recreate().get()
        val list = { wallet.supportFragmentManager.fragments.first { it.tag?.endsWith(":$pos") == true }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView) }
        @Suppress("UNCHECKED_CAST")
        val rows = { (list().adapter as BaseRecyclerViewAdapter<T>?)?.getMData().orEmpty() }
        TestBackend.idleUntil { rows().any { it != null && id(it) == xid } }
        list().measure(0, 0); list().layout(0, 0, 1080, 40000)
        list().findViewHolderForAdapterPosition(rows().indexOfFirst { it != null && id(it) == xid })!!.itemView.performClick()
        val next = shadowOf(wallet).nextStartedActivity
        assertEquals(xid, next.getStringExtra("id"))
        return Robolectric.buildActivity(A::class.java, next).setup().get()
    }

    /** Whether the detail shows the text, once its info has come. */
    private fun shows(detail: Activity, text: String): Boolean {
        TestBackend.idleUntil { screenTexts(detail).contains(text) }
        return screenTexts(detail).contains(text)
    }

    private fun shownCode(detail: Activity): String? {
        val qr = detail.findViewById<ImageView>(R.id.qrCode)
        var code: String? = null
        TestBackend.idleUntil { code = decode(qr); code != null }
        return code
    }

    /** The text of the QR code the image view shows, or null while it shows none. */
    private fun decode(qr: ImageView): String? {
        val bmp = (qr.drawable as? BitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false) ?: return null
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        } catch (e: NotFoundException) { null }
    }
}
