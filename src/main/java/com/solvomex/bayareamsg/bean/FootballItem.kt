/*
 * Holds a type code that defaults to 2, with optional Rich, gym, service and project data.
 */
package com.solvomex.bayareamsg.bean

import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService

data class FootballItem(val type: Int = 2, val rich: Rich?, val list: List<GYMService>?,val content: GYM?, val projects: List<GYMProject>?)
