/*
 * Changes the avatar through the real profile screen. The test logs in, taps the avatar, picks the
 * album entry in TakePhotoDialog, and answers the GET_CONTENT request with a red 40x40 PNG. The
 * resulting UCrop request is run in a real UCropActivity, and its result is fed back to the
 * profile screen, which uploads the image. The test then checks the toast, the review label, the
 * new headpic saved in SPUtils, and that the server reports the same URL. Finally, the bytes
 * served at that URL must equal the album file.
 */
package com.solvomex.bayareamsg.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ChangeAvatarTest {

    @Test
    fun changeAvatarFromTheAlbumWithCrop() {
        TestBackend.server
        // A number of its own, so the headpic read here is this user's avatar before the change.
        val old = TestBackend.login("13700137003").headpic
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.mIcon).performClick()
        var picker: TakePhotoDialog? = null
        // The dialog fragment is shown asynchronously, so the test polls until its dialog exists.
        TestBackend.idleUntil { picker = profile.supportFragmentManager.findFragmentByTag("TakePhoto") as TakePhotoDialog?; picker?.dialog != null }
        picker!!.dialog!!.findViewById<View>(R.id.mTvAlbum).performClick()
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        // The album hands back a picture, which goes to the crop screen; the cropped picture goes
        // up through OSS and becomes the avatar.
        val photo = File(profile.cacheDir, "album.png")
        // A real PNG on disk, so the crop screen has an image it can decode.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(profile).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The crop screen is only created; whatever result it has set by then is handed back
        // unchanged.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Twenty seconds, since the upload and the profile update both go over the network before
        // the toast.
        TestBackend.idleUntil(20) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast())
        assertEquals("审核中", profile.findViewById<TextView>(R.id.mImgState).text.toString())
        val headpic = SPUtils.getUserInfo()!!.headpic!!
        assertNotEquals(old, headpic)
        assertEquals(headpic, RetrofitUtils.createServiceInstance(BayAreaApiService::class.java).getUserInfo().blockingFirst().data.headpic)
        // The bytes served at the new URL must equal the album file byte for byte.
        assertArrayEquals(photo.readBytes(), URL(headpic).readBytes())
    }
}
