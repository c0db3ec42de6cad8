package com.solvomex.bayareamsg.model

/**
 * 订单状态转换
 * @property status Int
 * @property desc String
 * @constructor
 */
enum class OrderStatus(private val status: Int, private val desc: String
) {
    WAIT(50, "待支付"),
    FINISH(300, "订单完成"),
    CANCEL(200, "订单取消"),
    DELAY(250, "订单超时"),
    /**
     * Has its own description, so getStatus maps that text to 400.
     */
    REFUND(400, "订单退款");


    companion object {

        /**
         * 通过订单状态描述获取状态值
         * @param desc String
         * @return Int?
         */
        fun getStatus(desc: String): Int? {
            // Scans in declaration order and returns the first match; unknown text yields null.
            OrderStatus.values().forEach { orderStatus ->
                if (orderStatus.desc() == desc) {
                    return orderStatus.status()
                }
            }
            return null
        }


        /**
         * 通过订单状态获取描述
         * @param executeMode Int
         * @return String?
         */
        fun getDesc(executeMode: Int): String? {
            // Codes are unique, so at most one entry matches; any other code gives null.
            OrderStatus.values().forEach { orderStatus ->
                if (orderStatus.status() == executeMode) {
                    return orderStatus.desc()
                }
            }
            return null
        }
    }

    /**
     * 获取订单状态值
     * @return Int?
     */
    fun status(): Int? {
        return status
    }

    /**
     * 获取订单状态描述
     * @return String
     */
    fun desc(): String {
        return desc
    }
}
