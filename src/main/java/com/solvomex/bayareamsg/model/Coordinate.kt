/*
 * Holds a point's x and y, a shape code and a radian angle, all defaulting to zero.
 */
package com.solvomex.bayareamsg.model

data class Coordinate(
    val x: Float = 0f,                 //x坐标
    val y: Float = 0f,                 //y坐标
    val shape: Int = 0,      //形状
    val radian: Double = 0.00
)
