/*
 * Pairs mediapk with a private integer that can only be read through isFocus().
 */
package com.solvomex.bayareamsg.model.event

class MediaFocusEvent(val mediapk: String, private val isFocus: Int) {
    fun isFocus(): Int = isFocus
}
