/*
 * Holds one integer index, which defaults to zero when none is given.
 */
package com.solvomex.bayareamsg.model.event

class GoHome(val index: Int = 0)
