/*
 * Carries one mutable integer, currentItem, which holders may reassign after construction.
 */
package com.solvomex.bayareamsg.model.event.checkbox

class DeleteEvent(var currentItem: Int)
