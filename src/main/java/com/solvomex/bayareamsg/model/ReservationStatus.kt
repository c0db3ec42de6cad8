/*
 * Maps reservation status codes to display texts and back by a linear scan over the constants.
 */
package com.solvomex.bayareamsg.model

enum class ReservationStatus(private val status:Int,private val desc:String) {
    WAIT(0,"未开始"),UNSTARTED(100,"未开始"),STARTED(110,"已开始"),IS_STARTED(1,"已开始"),
    CANCEL(150,"已取消"),CANCEL_WAIT(170,"已取消"),WAITING_FAILED(160,"等待失败"), INVALID(180,"已过期"),
    FINISH(200,"已完成");

    fun status(): Int? = status

    fun desc(): String = desc

    companion object {
        /**
         * Returns the code of the first constant in declaration order whose text matches, or null.
         * Texts repeat, so WAIT's text yields 0, never UNSTARTED's 100.
         */
        fun getStatus(desc:String): Int? {
            values().iterator().forEach {
                if(it.desc().equals(desc)){
                    return it.status()
                }
            }
            return null
        }
        /**
         * Returns the text for an exact code match or null; for example, 150 gives CANCEL's text.
         */
        fun getDesc(executeMode:Int): String? {
            values().iterator().forEach {
                if(it.status()==executeMode){
                    return it.desc()
                }
            }
            return null
        }
    }
}
