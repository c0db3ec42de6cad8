/*
 * Wraps a single non-null nickName string as a read-only property.
 */
package com.solvomex.bayareamsg.model.event

class ModifyNickNameSuccessEvent(val nickName: String)
