package com.cwh.mvvm_base.base.exception

import java.io.IOException

object ExceptionHandle {

    /** Thrown inside an OkHttp interceptor when the token has expired; an IOException so it reaches onError. */
    class TokeExpiredException(message: String) : IOException(message)
}
