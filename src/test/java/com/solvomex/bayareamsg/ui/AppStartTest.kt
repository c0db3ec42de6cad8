package com.solvomex.bayareamsg.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RadioButton
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.ui.splash.AdvertActivity
import com.solvomex.bayareamsg.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The app as a user starts it, from the launcher, against the backend stand-in. Each screen it
 * reaches is saved as a picture in target/screens, and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStartTest {

    @Test
    fun launcherAdvertAndTheFourTabs() {
        TestBackend.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestBackend.idleUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        shot("1-splash", splash)
        assertEquals(AdvertActivity::class.java.name, next!!.component!!.className)
        assertNotNull(next!!.getParcelableExtra("content"))

        val advertScreen = Robolectric.buildActivity(AdvertActivity::class.java, next).setup()
        val advert = advertScreen.get()
        TestBackend.idleUntil { screenTexts(advert).contains("跳过 4") }
        shot("2-advert", advert)
        // Leaving the advert and coming back during the countdown still opens the main screen once.
        advertScreen.pause().resume()
        val toMain = mutableListOf<Intent>()
        TestBackend.idleUntil(10) { toMain += generateSequence { shadowOf(advert).nextStartedActivity }; toMain.isNotEmpty() }
        TestBackend.idleUntil(2) { toMain += generateSequence { shadowOf(advert).nextStartedActivity }; toMain.size > 1 }
        assertEquals(listOf(MainActivity::class.java.name), toMain.map { it.component!!.className })
        next = toMain[0]

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Each tab shows what the backend serves: an article, an activity, a show, the logged-out user.
        for ((name, tab, served) in listOf(Triple("3-home", R.id.mRbHome, "湾区志愿服务季正式启动"),
                Triple("4-practice", R.id.mRbPractice, "海滨步道清洁行动"), Triple("5-find", R.id.mRbFind, "湾区交响音乐会"),
                Triple("6-mine", R.id.mRbMine, "未登录"))) {
            main.findViewById<RadioButton>(tab).performClick()
            TestBackend.idleUntil { screenTexts(main).contains(served) }
            shot(name, main)
            assertTrue(name, screenTexts(main).contains(served))
        }
        // The mine tab asks for the user's info; logged out, the answer sends the user to log in.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains(LoginActivity::class.java.name))
    }

    private fun shot(name: String, activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[$name] " + screenTexts(root).joinToString(" | "))
    }
}
