/*
 * Wraps a single mutable headpic string in a data class.
 */
package com.solvomex.bayareamsg.bean

data class UserIcon(var headpic: String) {}
