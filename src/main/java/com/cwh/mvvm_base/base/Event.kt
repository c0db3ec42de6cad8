package com.cwh.mvvm_base.base

/** Wraps content that is to be handled once. */
class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /** The content the first time, null after that. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    /** Property form of [getContentIfNotHandled]; reading it marks the content handled. */
    @get:JvmName("contentIfNotHandledProp")
    val contentIfNotHandled: T?
        get() = getContentIfNotHandled()
}
