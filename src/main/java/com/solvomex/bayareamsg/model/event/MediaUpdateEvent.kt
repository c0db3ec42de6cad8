/*
 * Holds a mutable meidaPK string and a read-only integer zxtype.
 */
package com.solvomex.bayareamsg.model.event

class MediaUpdateEvent(var meidaPK:String,val zxtype:Int)
