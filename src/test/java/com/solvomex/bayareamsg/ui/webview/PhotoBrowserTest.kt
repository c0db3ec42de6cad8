package com.solvomex.bayareamsg.ui.webview

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.h5_URL
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The image viewer: a long press offers to save the image and, when it holds a QR code, to open it. */
@RunWith(RobolectricTestRunner::class)
class PhotoBrowserTest {

    @Test
    fun longPressSavesAndOpensTheQrCode() {
        TestBackend.server
        val text = h5_URL + "activity/a1"
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (y in 0 until 240) for (x in 0 until 240) qr.setPixel(x, y, if (m.get(x, y)) 0xff000000.toInt() else -1)
        val file = File.createTempFile("qrcode", ".png").apply { outputStream().use { qr.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val plain = h5_URL.removeSuffix("h5/") + "img/plain_200x200.png"
        val urls = arrayListOf(plain, file.toURI().toString())
        // The user has let the app use storage before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(PhotoBrowserActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PhotoBrowserActivity::class.java)
            .putStringArrayListExtra("imageUrls", urls).putExtra("curImageUrl", urls[0])).setup().get()
        // Pages are added from the current one on: child i is image i.
        val pager = a.findViewById<ViewPager>(R.id.mPager)

        fun press(i: Int): ImgDialog {
            ShadowDialog.reset()
            // A long press as the finger makes it, once the image has loaded.
            val photo = pager.getChildAt(i) as android.widget.ImageView
            TestBackend.idleUntil { photo.drawable != null }
            val t = SystemClock.uptimeMillis()
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20f, 20f, 0))
            TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val d = ShadowDialog.getLatestDialog()
            return ImgDialog(d.findViewById(R.id.mSaveImg), d.findViewById(R.id.mQRCode))
        }
        // A plain image offers saving only.
        assertEquals(View.GONE, press(0).qr.visibility)
        // The QR image offers both: saving stores it, scanning opens what the code says.
        val album = ByteArrayOutputStream()
        shadowOf(a.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album)
        press(1).save.performClick()
        TestBackend.idleUntil { ShadowToast.showedToast("保存成功") }
        assertTrue(ShadowToast.showedToast("保存成功"))
        // The album's copy keeps the code sharp: next to no grey between its black and white.
        val saved = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size())
        val px = IntArray(240 * 240).also { saved.getPixels(it, 0, 240, 0, 0, 240, 240) }
        assertTrue(px.count { (it shr 16 and 0xff) in 48..207 } < px.size / 100)
        val scan = press(1).qr
        assertEquals(View.VISIBLE, scan.visibility)
        scan.performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, text), listOf(opened.action, opened.dataString))
    }

    private class ImgDialog(val save: View, val qr: View)
}
