/*
 * Singleton holding four string keys; each is a read-only val, not a const.
 */
package com.solvomex.bayareamsg.model.event

object PointEvent {
    val NEWS_VISIT = "news_visit"//资讯发布浏览
    val ACTIVITY_VISIT = "activity_visit"//活动发布浏览
    val FIND_VISIT = "find_visit"//求租发布浏览
    val USER_VISIT = "user_visit"//个人页的用户浏览
}
