/*
 * Open generic holder: title, banner URL, content and a replaceable item list.
 */
package com.solvomex.bayareamsg.model

open class Subject<D>(
        val title: String,
        val bannerpicurl: String,
        val content: String,
        var list: List<D>
){}
