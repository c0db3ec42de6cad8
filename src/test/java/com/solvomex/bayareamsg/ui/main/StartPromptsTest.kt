package com.solvomex.bayareamsg.ui.main

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView
import com.google.gson.JsonObject
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.ui.splash.AdvertActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.AdvertDialog
import com.solvomex.bayareamsg.widget.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What AppStartTest leaves out of the start: skipping the advert, the consent, the update prompt and the pop-up advert. */
@RunWith(RobolectricTestRunner::class)
class StartPromptsTest {

    @Test
    fun skipConsentUpdatePromptAndPopupAdvert() {
        TestBackend.server
        // Skip leaves the advert at once for the main screen.
        val advert = Robolectric.buildActivity(AdvertActivity::class.java).setup().get()
        advert.findViewById<TextView>(R.id.countdown).performClick()
        val toMain = shadowOf(advert).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertNotNull("the main screen is declared", advert.packageManager.resolveActivity(toMain, 0))
        assertTrue(advert.isFinishing)

        // First open: the privacy terms open the privacy page; refusing the consent closes the app.
        val refused = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        consentDialog().findViewById<TextView>(R.id.mTvTerms).performClick()
        assertEquals(H5Address.PRIVACY, shadowOf(refused).nextStartedActivity.getStringExtra(WebViewActivity.URL))
        consentDialog().findViewById<TextView>(R.id.mTvCancel).performClick()
        assertTrue(refused.isFinishing)
        assertTrue(SPUtils.isFristOpen())

        // A newer version on the server that is not a soft update brings the update prompt, also
        // when a part of the installed version has two digits (0.10.0 is older than 1.0.0).
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.10.0"
        val version = seed().getAsJsonObject("version")
        version.addProperty("softupdate", 0)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            consentDialog().findViewById<TextView>(R.id.mTvConfirm).performClick()
            assertFalse(SPUtils.isFristOpen())
            var update: UpdateDialog? = null
            TestBackend.idleUntil { update = main.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().firstOrNull(); update?.view != null }
            assertNotNull("the update prompt is shown", update)
            assertEquals("1. 新增场馆预订\n2. 修复已知问题", update!!.requireView().findViewById<TextView>(R.id.mTvTipsText).text.toString())

            // Later: the pop-up advert follows; its picture opens what it links to.
            update!!.requireView().findViewById<TextView>(R.id.mTvClose).performClick()
            var popup: AdvertDialog? = null
            TestBackend.idleUntil { popup = main.supportFragmentManager.fragments.filterIsInstance<AdvertDialog>().firstOrNull(); popup?.view != null }
            popup!!.requireView().findViewById<android.view.View>(R.id.mIcon).performClick()
            assertEquals(GYMActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // Next start: turning the phone keeps the pop-up; the system may then save and close the screen under it.
            val again = Robolectric.buildActivity(MainActivity::class.java).setup()
            TestBackend.idleUntil { update = again.get().supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().firstOrNull(); update?.view != null }
            update!!.requireView().findViewById<TextView>(R.id.mTvClose).performClick()
            TestBackend.idleUntil { popup = again.get().supportFragmentManager.fragments.filterIsInstance<AdvertDialog>().firstOrNull(); popup?.view != null }
            val turned = Configuration(again.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
            assertSame(popup, again.configurationChange(turned).get().supportFragmentManager.fragments.filterIsInstance<AdvertDialog>().single())
            again.pause().stop().saveInstanceState(Bundle()).destroy()
        } finally {
            version.addProperty("softupdate", 1)
        }
    }

    private fun consentDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<TextView>(R.id.mTvCancel)?.text == "不同意并退出" }

    /** The stand-in's seed data, where its app/version answer comes from. */
    private fun seed(): JsonObject {
        val st = TestBackend.server.javaClass.getDeclaredField("st").apply { isAccessible = true }.get(TestBackend.server)
        return st.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(st) as JsonObject
    }
}
