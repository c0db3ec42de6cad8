/*
 * Pairs a search term with a Long timestamp for search history.
 */
package com.solvomex.bayareamsg.model

data class SearchWord(val word: String, val time: Long)
