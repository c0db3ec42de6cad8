package com.solvomex.bayareamsg.model

/**
 * With all defaults, Comment() is a news comment with null fields.
 */
data class Comment(
    val refno : String? = null, //关联id
    val title : String? = null,
    val content : String? = null, // 评论内容
    val type: Int = 2, // 评论类型 1视频评论  2新闻评论
    val headpic : String? = null, // 用户头像
    val nickname : String? = null,
    val addtime : String? = null  // 评论时间
)
