/*
 * Carries a fixed acttype code and a mutable string id.
 */
package com.solvomex.bayareamsg.model

data class CancelSignUp(
        val acttype: Int,
        var id: String
)
