/*
 * Maps wallet states to numeric codes and labels, with companion lookups converting a label to its
 * code and a code back to its label.
 */
package com.solvomex.bayareamsg.model

enum class WalletStatus(status:Int, desc:String) {
    USE(100, "待使用"),
    FINISH(200,"已完成"),
    INVALID(150,"已过期");

    private val status:Int
    private val desc:String
    init {
        this.status = status
        this.desc = desc
    }

    fun status():Int{
        return status
    }

    fun desc():String{
        return desc
    }


    companion object {
        /**
         * Scans every constant in order; an unmatched label returns 0, a code no constant uses.
         */
        fun getStatus(desc:String):Int{
            for (status in WalletStatus.values()) {
                if (status.desc() == desc) {
                    return status.status()
                }
            }
            return 0
        }

        /**
         * Reverse lookup: 150 yields INVALID's label, and unknown codes yield null.
         */
        fun getDesc(executeMode:Int):String?{
            for (status in WalletStatus.values()) {
                if (status.status() == executeMode) {
                    return status.desc()
                }
            }
            return null
        }
    }
}
