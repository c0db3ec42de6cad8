package com.solvomex.bayareamsg.model

/**
 * 分页结果集
 *
 * @property totalcount Int
 * @property list MutableList<out D>
 *  @property count Int
 * @constructor
 */
open class Page<D>(
        val totalcount: Int,
        var list: MutableList<out D>,
        val count: Int
)
