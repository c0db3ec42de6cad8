/*
 * Maps session states to integer codes and text labels. Both lookups scan every constant in
 * declaration order, which is not code order.
 */
package com.solvomex.bayareamsg.model

enum class SessionsStatus(private val status: Int, private val desc: String) {

    USE(100, "待使用"),
    FINISH(200, "已完成"),
    INVALID(150, "已过期");


    fun status(): Int {
        return status

    }

    fun desc(): String {
        return desc

    }

    companion object {

        /**
         * Needs an exact label match; an unknown label returns 0, which no constant uses.
         */
        fun getStatus(desc: String): Int {
            for (status in SessionsStatus.values()) {
                if (status.desc() == desc) {
                    return status.status()
                }
            }
            return 0
        }

        /**
         * For example, 150 gives INVALID's label; any code other than 100, 150 or 200 gives null.
         */
        fun getDesc(executeMode: Int): String? {
            for (status in SessionsStatus.values()) {
                if (status.status() == executeMode) {
                    return status.desc()
                }
            }
            return null
        }
    }


}
