/*
 * Maps each coupon kind between its numeric code and its display name, with lookups both ways that
 * fall back to SITE when nothing matches.
 */
package com.solvomex.bayareamsg.model

enum class CouponType(private val type: Int, private val typeName: String) {
    SITE(1, "场地券"),
    PERSONAL(2, "个人券");

    fun type() = type
    fun typeName() = typeName

    companion object {
        /**
         * Scans the entries for an exact name match, so an unmatched name returns 1, which is
         * SITE's code.
         */
        fun getType(typeName: String): Int {
            for (value in values()) {
                if (value.typeName() == typeName) {
                    return value.type()
                }
            }
            return 1 //默认返回场地券
        }

        /**
         * An unmatched code, such as 0 or 3, yields SITE's name.
         */
        fun getTypeName(type: Int): String {
            for (value in values()) {
                if (value.type() == type) {
                    return value.typeName()
                }
            }
            return SITE.typeName //默认返回场地券
        }
    }

}
