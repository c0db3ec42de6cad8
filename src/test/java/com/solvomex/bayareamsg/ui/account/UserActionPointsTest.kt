/*
 * Checks that starting MainActivity after login shows the open-app task toast worth two points. It
 * then checks that the user info stored by SPUtils is brought to the server's total, and that this
 * total is at least the login total plus two.
 */
package com.solvomex.bayareamsg.ui.account

import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserActionPointsTest {

    @Test
    fun openingTheAppEarnsPoints() {
        TestBackend.server
        val before = TestBackend.login("13700137005").points!!.toInt()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.idleUntil { ShadowToast.showedToast("完成\"打开APP\"任务+2积分") }
        assertEquals(true, ShadowToast.showedToast("完成\"打开APP\"任务+2积分"))
        // The stored total is the server's.
        val server = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java).getUserInfo().blockingFirst().data.points
        // This polls rather than asserting at once, because the stored copy may be updated after
        // the toast has already shown.
        TestBackend.idleUntil { SPUtils.getUserInfo()!!.points == server }
        assertEquals(server, SPUtils.getUserInfo()!!.points)
        // The check is at least, not equal: a login total of 10 passes with a server total of 12
        // or more.
        assertEquals(true, server!!.toInt() >= before + 2)
    }
}
