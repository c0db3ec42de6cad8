package com.solvomex.bayareamsg.ui.myservice.wallet

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.Wallet
import com.solvomex.bayareamsg.ui.myservice.MyServices
import com.solvomex.bayareamsg.ui.myservice.MyServices.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTicketsTest {

    /** Wallet: a paid order's ticket is listed; its detail shows the server's QR code, which decodes to the check code. */
    @Test
    fun paidTicketShowsItsQrCode() {
        MyServices.login()
        val no = MyServices.order()
        MyServices.api.confirmOrder(no).blockingFirst()
        val ticket = MyServices.api.getWalletList(1, 100).blockingFirst().data.list!!.first { it.orderno == no }

        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val list = wallet.supportFragmentManager.fragments.first { it is WalletFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val row = (list.adapter as BaseRecyclerViewAdapter<Wallet>).getMData().indexOfFirst { it.xid == ticket.xid }
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val next = shadowOf(wallet).nextStartedActivity
        assertEquals(ticket.xid, next.getStringExtra("id"))

        val detail = Robolectric.buildActivity(WalletDetailActivity::class.java, next).setup().get()
        val qr = detail.findViewById<ImageView>(R.id.qrCode)
        var code: String? = null
        TestBackend.idleUntil { code = decode(qr); code != null }
        assertTrue(texts(detail.window.decorView).contains("湾区城市篮球邀请赛"))
        assertEquals(ticket.checkcode, code)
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
