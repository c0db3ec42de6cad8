/*
 * Takes paging, platform, an optional sort, a search word and a free-shipment flag as constructor
 * parameters.
 */
package com.solvomex.bayareamsg.bean

class SearchParams(
    pageNo: Int,
    pageSize: Int,
    platform: Int,
    sort: String?,
    word: String,
    needFreeShipment: Boolean
)
