package com.solvomex.bayareamsg.model.event.checkbox

/**
 * 是否全选事件
 */
class IsAllCheckedEvent(var isChecked: Boolean)
