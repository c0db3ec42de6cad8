/*
 * Carries one mutable boolean, has, which holders may reassign after construction.
 */
package com.solvomex.bayareamsg.model.event.checkbox

class HasCheckedEvent(var has: Boolean)
