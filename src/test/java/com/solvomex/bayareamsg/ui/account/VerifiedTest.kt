package com.solvomex.bayareamsg.ui.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VerifiedTest {

    @Test
    fun verifyRealNameFromTheProfile() {
        TestBackend.server
        TestBackend.login("13700137004")
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("未认证", profile.findViewById<TextView>(R.id.mTvIdCard).text.toString())
        profile.findViewById<View>(R.id.mRlVerified).performClick()
        val verify = Robolectric.buildActivity(VerifiedActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val confirm = verify.findViewById<TextView>(R.id.mTvConfirm)
        assertFalse(confirm.isEnabled)
        verify.findViewById<EditText>(R.id.mEtName).setText("王小明")
        val id = verify.findViewById<EditText>(R.id.mEtIdCard)

        // Seventeen digits: refused on the spot, with the hint under the form.
        id.setText("44030519950615201")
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
        TestBackend.idleUntil { certified.findViewById<TextView>(R.id.name).text == "王小明" }
        assertEquals("王小明", certified.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("440305199506152011", certified.findViewById<TextView>(R.id.mIdCardNum).text.toString())
    }
}
