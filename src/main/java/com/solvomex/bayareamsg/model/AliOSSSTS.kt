package com.solvomex.bayareamsg.model

import android.net.Uri

/**
 * stsToken 短期有效
 */
data class AliOSSSTS(
    val AccessKeyId : String,
    val AccessKeySecret : String,
    val SecurityToken : String,
    val Expiration : String,
    val Host : String,
    val Path : String,
    var outPut : Uri?,
    val Endpoint : String,
    val Bucket : String,
    var objectKey : String
)
