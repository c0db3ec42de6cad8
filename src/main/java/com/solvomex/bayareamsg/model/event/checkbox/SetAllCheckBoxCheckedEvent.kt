package com.solvomex.bayareamsg.model.event.checkbox

/**
 * 全选
 */
class SetAllCheckBoxCheckedEvent(var isCheck: Boolean)
