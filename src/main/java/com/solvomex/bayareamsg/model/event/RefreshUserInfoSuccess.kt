/*
 * Another field-less class, so instances differ only by their type.
 */
package com.solvomex.bayareamsg.model.event

class RefreshUserInfoSuccess
