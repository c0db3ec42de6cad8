/*
 * Carries one mutable, non-null eventid string that holders may reassign later.
 */
package com.solvomex.bayareamsg.model.event

class WebRefreshUserInfoEvent(var eventid: String)
