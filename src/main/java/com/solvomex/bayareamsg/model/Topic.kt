/*
 * Pairs a title with a topicpk; both are var, so either can be reassigned, and data-class equality
 * compares both.
 */
package com.solvomex.bayareamsg.model

data class Topic (var title:String, var topicpk:String)
