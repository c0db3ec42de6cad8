package com.solvomex.bayareamsg

import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.net.BindException

/** The backend stand-in on the port the tests' bayarea.server setting names, started once. */
object TestBackend {
    val server: BackendServer? by lazy {
        try { BackendServer.start(18686) } catch (e: BindException) { null }
    }

    /** Runs the main looper until [done] holds: network answers arrive from other threads. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(50)
        }
    }
}
