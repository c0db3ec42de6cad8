/*
 * Checks SPUtils.isLogin against each half of a stored session, with the cookie or the user
 * removed in turn. It then checks that opening LoginActivity clears the session. Next it opens the
 * mine tab logged out, lets its user-info answer start the login screen, and drains those start
 * requests. Each listed entry, when tapped, must then start LoginActivity.
 */
package com.solvomex.bayareamsg.ui.account

import android.view.View
import android.widget.RadioButton
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginGatesTest {

    @Test
    fun loggedInNeedsBothCookieAndUserAndLoggedOutEntriesLeadToLogin() {
        TestBackend.server
        TestBackend.login("13700137006")
        // Kept so each half can be removed and put back.
        val cookies = SPUtils.getCookie()!!
        val user = SPUtils.getUserInfo()
        assertTrue(SPUtils.isLogin())
        SPUtils.saveUserInfo(null)
        assertFalse("a cookie without a user", SPUtils.isLogin())
        SPUtils.saveUserInfo(user)
        SPUtils.saveCookie(hashSetOf())
        assertFalse("a user without a cookie", SPUtils.isLogin())
        SPUtils.saveCookie(HashSet(cookies))
        assertTrue(SPUtils.isLogin())

        // Opening the login screen drops the session it replaces.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Only creating the login screen is enough to clear the stored session.
        assertFalse(SPUtils.isLogin())

        // Logged out, each of the mine tab's own entries opens the login screen instead.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.mRbMine).performClick()
        // Its user/info answer (403 logged out) opens the login screen first.
        TestBackend.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Drains every pending start, so each check below sees only the start caused by that
        // entry's click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // The entry's resource name is the failure message, so a failing assertion names the entry
        // that did not lead to login.
        for (entry in listOf(R.id.mSetting, R.id.mScan, R.id.mUserInfoRl, R.id.mVipBigTip)) {
            main.findViewById<View>(entry).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(main.resources.getResourceEntryName(entry), LoginActivity::class.java.name, next?.component?.className)
        }
    }
}
