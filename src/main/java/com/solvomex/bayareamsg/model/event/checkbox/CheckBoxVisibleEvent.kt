package com.solvomex.bayareamsg.model.event.checkbox

/**
 * CheckBox的可见性
 */

class CheckBoxVisibleEvent(var isVisible: Boolean)
