package com.solvomex.bayareamsg.model

/**
 * actpicslist is a non-null type, so a month without activities needs an empty list.
 */
data class DepInfo(
    val acttotalnum: Int,//总共多少期
    val actonnum: Int,//本期
    val acttotalmen: Int,//人脉总数
    val acttotaljoinmen: Int,//已参加
    val monthtotalactnum: Int,
    val actpicslist: List<String>//本月有哪些活动
)
