/*
 * Holds a latitude and longitude pair as two double values.
 */
package com.solvomex.bayareamsg.model

data class Position(val lat:Double , val lng:Double)
