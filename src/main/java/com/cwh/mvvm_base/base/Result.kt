package com.cwh.mvvm_base.base

/** State of a request as handed to the views: LOADING, then SUCCESS (data), FAIL (message, code) or ERROR. */
class Result<out T> private constructor(
    val status: Status,
    val data: T?,
    val message: String?,
    val code: Int
) {
    companion object {
        fun <T> loading(): Result<T> = Result(Status.LOADING, null, null, 0)

        /** Takes Any? so that lists declared `MutableList<out X>` fit a `Result<MutableList<X>>`. */
        @Suppress("UNCHECKED_CAST")
        fun <T> success(data: Any?): Result<T> = Result(Status.SUCCESS, data as T?, null, 0)

        fun <T> fail(msg: String, code: Int): Result<T> = Result(Status.FAIL, null, msg, code)

        fun <T> error(): Result<T> = Result(Status.ERROR, null, null, 0)
    }
}
