/*
 * Holds one record's fields as an immutable Kotlin data class with no behaviour of its own. Every
 * field has a default, so callers can build an instance with no arguments or with only the named
 * fields they have. The data class supplies copy, equals and hashCode.
 */
package com.solvomex.bayareamsg.model

/**
 * Each default is an empty string, zero or false, so an absent value looks the same as one
 * explicitly set to that default. Per its comment, isviolate is a 0 or 1 flag rather than a
 * Boolean.
 */
data class Sessions(val checkcode:String="",
                    val checktime:String="",
                    val checkuid:Int=0,
                    val checkusername:String="",
                    val convertaddress:String="",
                    val convertattention:String="",
                    val attention:String="",
                    val converttime:String="",
                    val converttype:Int=0,
                    val extid:String="",
                    //—是否属于转出后违规二次售卖(针对体育和演唱会):0 否,1 是
                    val isviolate:Int=0,
                    val mobile:String="",
                    val orderno:String="",
                    val performanceid:String="",
                    val performancename:String="",
                    val projectname:String="",
                    val extname:String="",
                    val extaddress:String="", //每个交易场地的地址
                    val seatid:String="",
                    val seatnum:String="",
                    val placename:String="",
                    val smallimgurl:String="",
                    val status:Int=0,
                    val location:String="",
                    val tag:String="",
                    val ticketid:String="",
                    val ticketname:String="",
                    val truename:String="",
                    val warmtips:String="",
                    val xid:String="",
                    val isGroup:Boolean=false

)
