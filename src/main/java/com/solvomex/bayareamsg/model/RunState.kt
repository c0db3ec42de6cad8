/*
 * Groups three integer constants for run states, 301 through 303 ascending.
 */
package com.solvomex.bayareamsg.model

object  RunState{
     const val UNSTARTED = 301
     const val STARTED = 302
     const val FINISH = 303
}
