package com.solvomex.bayareamsg

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf

/** What the user reads on [v]: the shown, non-blank texts, depth first. */
fun screenTexts(v: View): List<String> = when {
    !v.isShown -> emptyList()
    v is ViewGroup -> (0 until v.childCount).flatMap { screenTexts(v.getChildAt(it)) }
    v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
    else -> emptyList()
}

fun screenTexts(a: Activity) = screenTexts(a.window.decorView)

/** The shown TextView whose text is [text]. */
fun shownText(v: View, text: String): TextView? = when {
    !v.isShown -> null
    v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { shownText(v.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** The list row (a RecyclerView's child) that holds [v]. */
fun rowOf(v: View): View = childOf<RecyclerView>(v)

/** The list row on [a] that shows [text]. */
fun row(a: Activity, text: String): View = rowOf(shownText(a.window.decorView, text)!!)

/** The screen [from] starts next as [cls], once the network has answered. */
fun next(from: Activity, cls: Class<*>): Intent {
    var found: Intent? = null
    TestBackend.idleUntil { found = generateSequence { shadowOf(from).nextStartedActivity }.lastOrNull { it.component?.className == cls.name }; found != null }
    return found!!
}

/** The child of the nearest [P] above [v] that holds [v] (a list row, a pager page). */
inline fun <reified P> childOf(v: View): View {
    var c = v
    while (c.parent !is P) c = c.parent as View
    return c
}

/** The first shown view of type [T] under [v]. */
inline fun <reified T : View> firstShown(v: View): T? = firstShown(v, T::class.java)

fun <T : View> firstShown(v: View, cls: Class<T>): T? = when {
    !v.isShown -> null
    cls.isInstance(v) -> cls.cast(v)
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { firstShown(v.getChildAt(it), cls) }.firstOrNull()
    else -> null
}
