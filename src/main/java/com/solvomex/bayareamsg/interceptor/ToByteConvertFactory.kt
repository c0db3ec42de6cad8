package com.solvomex.bayareamsg.interceptor

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands a response body over as a ByteArray (the QR-code images), for services declared as
 * Observable<ByteArray>; other types are left to the next converter.
 */
class ToByteConvertFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == ByteArray::class.java) Converter<ResponseBody, ByteArray> { body -> body.use { it.bytes() } } else null
}
