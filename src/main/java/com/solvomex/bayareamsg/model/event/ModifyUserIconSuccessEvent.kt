/*
 * Holds an optional headpic string, which is null when built without an argument.
 */
package com.solvomex.bayareamsg.model.event

class ModifyUserIconSuccessEvent(val headpic: String? = null)
