/*
 * Declares a class with no fields or members; only its type matters.
 */
package com.solvomex.bayareamsg.model.event

class RefreshUserInfoEvent
