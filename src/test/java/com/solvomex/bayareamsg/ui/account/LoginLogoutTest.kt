/*
 * Goes through login and logout as a user would. A ten-digit number is refused with a toast. A
 * valid number gets a code from TestBackend, and the send button counts down and stays
 * unclickable. The code is typed, the agreement box is checked, and the confirm tap finishes the
 * login screen with a session stored. The test then opens the mine tab, goes to settings and
 * confirms logout. It delivers the resulting exit intent to the running main screen and expects
 * LoginActivity to start.
 */
package com.solvomex.bayareamsg.ui.account

import android.content.pm.ActivityInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.ui.mine.SettingActivity
import com.solvomex.bayareamsg.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginLogoutTest {

    @Test
    fun logInBySmsCodeThenLogOutFromSettings() {
        TestBackend.server
        val mobile = "13700137001"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.mEtPhone)
        val send = login.findViewById<TextView>(R.id.mBtnSendCode)
        // A malformed number is refused before any code is sent.
        phone.setText("1370013700")
        // Ten digits, so the check fails before any request is sent.
        send.performClick()
        assertEquals("手机号错误，请重新输入", ShadowToast.getTextOfLatestToast())

        phone.setText(mobile)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        send.performClick()
        // The countdown text contains 60 once sending succeeded, and the button must stay
        // unclickable while it runs.
        TestBackend.idleUntil { TestBackend.server.lastSmsCode(mobile) != null && send.text.contains("60") }
        assertFalse(send.isClickable)
        login.findViewById<EditText>(R.id.mEtCode).setText(TestBackend.server.lastSmsCode(mobile))
        // The agreement box is ticked as part of the login steps, before confirm is tapped.
        login.findViewById<CheckBox>(R.id.mCheckBox).isChecked = true
        login.findViewById<TextView>(R.id.mTvConfirm).performClick()
        // The login screen finishes itself once the session is stored.
        TestBackend.idleUntil { login.isFinishing }
        assertTrue(SPUtils.isLogin())
        assertEquals(mobile, SPUtils.getUserInfo()!!.mobile)

        // Mine → settings → log out → confirm: the main screen restarts logged out and asks to log in.
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<RadioButton>(R.id.mRbMine).performClick()
        // Waits until the mine tab's views, including the settings entry, have been added.
        TestBackend.idleUntil { main.findViewById<TextView>(R.id.mSetting) != null }
        main.findViewById<android.view.View>(R.id.mSetting).performClick()
        // Takes the last pending start, skipping any the mine tab started earlier.
        val toSettings = generateSequence { shadowOf(main).nextStartedActivity }.last()
        assertEquals(SettingActivity::class.java.name, toSettings.component!!.className)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, toSettings).setup().get()
        settings.findViewById<TextView>(R.id.mTvLogout).performClick()
        // Confirms in the latest dialog, the one the logout tap opened.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mTvConfirm).performClick()
        assertTrue(settings.isFinishing)
        assertFalse(SPUtils.isLogin())
        val restart = shadowOf(main).nextStartedActivity
        // The settings screen restarts the main screen with exit=true.
        assertTrue(restart.getBooleanExtra("exit", false))
        // The restart reaches the running main screen (singleTask), which clears the session and asks to log in.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.packageManager.getActivityInfo(restart.component!!, 0).launchMode)
        // newIntent delivers the restart to the existing main screen, which then starts
        // LoginActivity.
        mainController.newIntent(restart)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
