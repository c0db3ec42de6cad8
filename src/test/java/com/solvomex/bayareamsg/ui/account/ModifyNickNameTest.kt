/*
 * Drives the nickname edit from the profile screen under Robolectric against TestBackend. A click
 * on the profile's nickname row starts the edit screen, whose field starts with the nickname
 * stored by SPUtils. A value with digits and an underscore is refused with a toast, and the screen
 * stays open. A valid value finishes the screen. The new name is then checked in three places: the
 * profile's label, the stored user info, and a fresh getUserInfo call.
 */
package com.solvomex.bayareamsg.ui.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModifyNickNameTest {

    @Test
    fun changeNicknameFromTheProfile() {
        // The value is discarded, so the line is there only for the effect of evaluating it.
        TestBackend.server
        TestBackend.login("13700137002")
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.mRlNickName).performClick()
        // Built from the intent that the profile click recorded, so the edit screen gets exactly
        // the extras the profile sends.
        val modify = Robolectric.buildActivity(ModifyNickNameActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val field = modify.findViewById<EditText>(R.id.mEtNickName)
        assertEquals(SPUtils.getUserInfo()!!.nickname, field.text.toString())
        val save = modify.findViewById<TextView>(R.id.mTvRightText)

        // Digits and signs are refused before anything is sent.
        field.setText("Amy_01")
        save.performClick()
        assertEquals("最多支持10个中文字符或20个英文字符", ShadowToast.getTextOfLatestToast())
        assertFalse(modify.isFinishing)

        field.setText("湾区Amy")
        // Lets work posted to the main looper run through one second of clock before the second
        // save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        save.performClick()
        // Finishing the screen is the success path, so the toast is read only after it.
        TestBackend.idleUntil { modify.isFinishing }
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("湾区Amy", profile.findViewById<TextView>(R.id.mTvNickName).text.toString())
        assertEquals("湾区Amy", SPUtils.getUserInfo()!!.nickname)
        val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
        // blockingFirst makes the call synchronous, so this compares the backend's value, not the
        // locally stored copy.
        assertEquals("湾区Amy", api.getUserInfo().blockingFirst().data.nickname)
    }
}
