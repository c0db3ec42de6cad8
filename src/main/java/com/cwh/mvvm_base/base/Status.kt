package com.cwh.mvvm_base.base

/**
 * State of a request. Not an enum on purpose: callers use non-exhaustive `when` statements on it,
 * which Kotlin 1.7 rejects for enums.
 */
class Status private constructor(private val name: String) {

    override fun toString() = name

    companion object {
        @JvmField val LOADING = Status("LOADING")
        @JvmField val SUCCESS = Status("SUCCESS")
        @JvmField val FAIL = Status("FAIL")
        @JvmField val ERROR = Status("ERROR")
    }
}
