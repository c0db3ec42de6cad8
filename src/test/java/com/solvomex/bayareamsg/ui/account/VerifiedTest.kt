/*
 * Walks real-name verification from the profile, which first shows the unverified label. Its row
 * opens the verify screen, whose confirm button starts disabled. The card's front is chosen
 * through the TakePhotoDialog album option, as a PNG written to the cache dir, and goes through a
 * real UCropActivity run. The view model's mUploadFrontIDCard must then hold a value, and the
 * account's headpic must be unchanged. A 17-digit number enables confirm but is refused with a
 * toast and a visible hint. An 18-digit number finishes the screen, and the started
 * CertifiedActivity shows the name and number.
 */
package com.solvomex.bayareamsg.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VerifiedTest {

    @Test
    fun verifyRealNameFromTheProfile() {
        TestBackend.server
        val avatar = TestBackend.login("13700137004").headpic
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("未认证", profile.findViewById<TextView>(R.id.mTvIdCard).text.toString())
        profile.findViewById<View>(R.id.mRlVerified).performClick()
        val verify = Robolectric.buildActivity(VerifiedActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val confirm = verify.findViewById<TextView>(R.id.mTvConfirm)
        assertFalse(confirm.isEnabled)

        // The card's front goes up through the album and the crop screen, and the avatar stays.
        verify.findViewById<View>(R.id.FrontIDCard).performClick()
        var picker: TakePhotoDialog? = null
        // The picker is shown through the fragment manager, so the test polls for the fragment by
        // its tag and for its dialog before clicking inside it.
        TestBackend.idleUntil { picker = verify.supportFragmentManager.findFragmentByTag("TakePhoto") as TakePhotoDialog?; picker?.dialog != null }
        picker!!.dialog!!.findViewById<View>(R.id.mTvAlbum).performClick()
        val pick = shadowOf(verify).nextStartedActivityForResult
        val card = File(verify.cacheDir, "card.png")
        // A 40×40 ARGB bitmap saved as PNG gives the crop screen a real image file to load.
        card.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Feeds the album's answer, with the file URI as data, back to the verify screen, which
        // then starts the crop request read on the next line.
        shadowOf(verify).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(card)))
        val crop = shadowOf(verify).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // The cropper's own result code and intent are passed back, so the verify screen receives
        // what UCrop produced.
        shadowOf(verify).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // ViewModelProvider(verify) returns the instance scoped to that activity, which is the
        // same one the screen writes the upload result into.
        val uploaded = ViewModelProvider(verify)[UserInfoViewModel::class.java].mUploadFrontIDCard
        TestBackend.idleUntil(20) { uploaded.value != null }
        // The headpic still equals the one returned by login, so uploading the card did not
        // replace the avatar.
        assertEquals(avatar, RetrofitUtils.createServiceInstance(BayAreaApiService::class.java).getUserInfo().blockingFirst().data.headpic)
        verify.findViewById<EditText>(R.id.mEtName).setText("王小明")
        val id = verify.findViewById<EditText>(R.id.mEtIdCard)

        // Seventeen digits: refused on the spot, with the hint under the form.
        id.setText("44030519950615201")
        // Confirm is enabled with both fields filled even though the number is one digit short, so
        // the length is only judged on click.
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        assertEquals("身份证号错误", ShadowToast.getTextOfLatestToast())
        val hint = verify.findViewById<TextView>(R.id.IdCardWrong)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("身份证号格式错误", hint.text.toString())

        id.setText("440305199506152011")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        confirm.performClick()
        TestBackend.idleUntil { verify.isFinishing }
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast())
        val certified = Robolectric.buildActivity(CertifiedActivity::class.java, shadowOf(verify).nextStartedActivity).setup().get()
        // The certified screen fills its labels after a load, so the test waits for the name
        // before reading both fields.
        TestBackend.idleUntil { certified.findViewById<TextView>(R.id.name).text == "王小明" }
        assertEquals("王小明", certified.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("440305199506152011", certified.findViewById<TextView>(R.id.mIdCardNum).text.toString())
    }
}
