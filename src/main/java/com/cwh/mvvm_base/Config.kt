package com.cwh.mvvm_base

import android.content.pm.ApplicationInfo
import com.cwh.mvvm_base.utils.ConUtils

/** Server origin: system property `bayarea.server`, else env `BAYAREA_SERVER`, else the local stand-in. */
private val ORIGIN: String = (System.getProperty("bayarea.server")
    ?: System.getenv("BAYAREA_SERVER")
    ?: "http://127.0.0.1:8686").trimEnd('/')

/** Retrofit base URL of the REST API; ends in "/". */
@JvmField
val BASE_URL: String = "$ORIGIN/api/"

/** The H5 site itself, used as the cookie URL. */
@JvmField
val H5_URL: String = ORIGIN

/** Base of the H5 pages; callers append paths to it. */
@JvmField
val h5_URL: String = "$ORIGIN/h5/"

/** Value of the `service` request header. */
const val HEADER = "app"

/** True when the running app is a debuggable build. */
fun isDebug(): Boolean =
    ConUtils.mContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
