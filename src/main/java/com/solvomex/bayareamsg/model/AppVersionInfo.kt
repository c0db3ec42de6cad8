/*
 * Holds one app version record with its download link, update flags, version text and fields for
 * who created or changed it and when.
 */
package com.solvomex.bayareamsg.model

/**
 * Only deleted, downloadurl, description, forceupdate and id lack defaults, so every caller must
 * supply them.
 */
data class AppVersionInfo(
        val createBy: String? = "",
        val createTime: String? = "",
        val deleted: Boolean,
        val downloadurl: String,
        val description: String?,
        val title: String = "更新内容",
        val forceupdate : Int,
        val softupdate : Int = 0,
        val version: String? = "",
        val id: Long,
        val status: String? = "",
        val type: String? = "",
        val updateBy: String? = "",
        val updateTime: String? = ""
)
