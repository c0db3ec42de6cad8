/*
 * Empty class with no fields, so only its type carries any meaning.
 */
package com.solvomex.bayareamsg.model.event

class LogoutEvent
