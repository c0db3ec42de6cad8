/*
 * Holds one banner as a single mutable string field, imgurl.
 */
package com.solvomex.bayareamsg.model

data class Banner(
    var imgurl: String
)
