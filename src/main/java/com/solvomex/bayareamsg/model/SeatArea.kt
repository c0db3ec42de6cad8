/*
 * Immutable area descriptor: bounding box, optional bitmap image URL, colour, usability flag and
 * Coordinate outline list.
 */
package com.solvomex.bayareamsg.model

data class SeatArea(val aredId: String, val areaname: String, val minx: Float, val miny: Float, val maxx: Float, val maxy: Float,
                    val isBitmap: Boolean, val imageUrl: String, val isArea: Boolean, val areaColor: String, val isUsable: Boolean,
                    val Coordinates: List<Coordinate>)
