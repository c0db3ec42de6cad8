/*
 * Immutable holder for an integer code, a Gson JsonObject of params and several strings, of which
 * only sid may be null.
 */
package com.solvomex.bayareamsg.ui.webview.model

import com.google.gson.JsonObject

data class JsBase(
    val code: Int,
    val params: JsonObject,
    val eventid: String,
    val sid: String?,
    val type: String,
    val func: String
)
