package com.cwh.mvvm_base.base

/** The server's response envelope. */
data class Entity<T>(val msg: String, val code: Int, val data: T) {
    companion object {
        /** The code of a successful response; any other code is a business failure. */
        const val SUCCESS_CODE = 0
    }
}
