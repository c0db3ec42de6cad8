/*
 * Holds the web page addresses the app opens, each made by appending a route to the shared h5_URL
 * base. It also holds a fixed feedback address whose setter is private.
 */
package com.solvomex.bayareamsg.api

import com.cwh.mvvm_base.h5_URL

object H5Address {

    val JOIN_VOLUNTEER = h5_URL + "user/auth"
    val INTEGRAL = h5_URL + "user/point"
    val GIFT = h5_URL + "mall"

    val SEARCH = h5_URL + "activity/search"
    val POSITION = h5_URL + "position"
    val ACTIVITY_AUTH = h5_URL + "activity/auth"
    val COURSE = h5_URL + "course"
    val ACTIVITY_CALENDAR = h5_URL + "activity/calendar"
    val ACTIVITY_DEP = h5_URL + "activity/dep"
    val ACTIVITY_MORE = h5_URL + "activity/list"
    val ACTIVITY_BILLBOARD = h5_URL + "activity/list?type=2"

    /**
     * These end in a slash, so they are prefixes rather than complete page addresses.
     */
    val ACTIVITY_DESC = h5_URL + "activity/"
    val POSITION_DESC = h5_URL + "position/"
    val COURSE_DESC = h5_URL + "course/"

    var USER_FEED_BACK = "https://support.qq.com/product/YOUR_PRODUCT_ID"
        private set


    @JvmField
    val SHARE = h5_URL + "news/"
    val Z_HARE = h5_URL + "news/subject/"
    val M_SHARE = h5_URL + "news/media/"

    /*用户协议*/
    val USER: String = h5_URL + "rule/user"

    /*隐私政策*/
    val PRIVACY: String = h5_URL + "rule/privacy"

    /**
     * 免责协议
     */
    val EXEMPTION_AGREEMENT = h5_URL + "rule/performance-agreement"

}
