/*
 * Carries a fixed collecttype code and a replaceable refnolist of strings.
 */
package com.solvomex.bayareamsg.model

data class CancelCollectAction(
        val collecttype: Int,
        var refnolist: List<String>
)
