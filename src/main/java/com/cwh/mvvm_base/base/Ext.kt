package com.cwh.mvvm_base.base

import android.os.SystemClock
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Sets (and replaces) the click listener. Clicks within [time] ms of the last accepted click are
 * ignored; 0 accepts every click.
 */
fun <T : View> T.click(time: Long = 500L, onClick: (T) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val previous = last
        if (previous == null || now - previous >= time) {
            last = now
            onClick(this)
        }
    }
}

fun <T : View> View.find(@IdRes id: Int): T = findViewById<T>(id)!!

/** Observes and runs [onEvent] only for content not handled yet. */
fun <T> LiveData<Event<T>>.observerEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner, Observer { event ->
        val content = event.getContentIfNotHandled()
        if (content != null) onEvent(content)
    })
}
