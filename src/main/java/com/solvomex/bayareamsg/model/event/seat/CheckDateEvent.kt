package com.solvomex.bayareamsg.model.event.seat

import com.solvomex.bayareamsg.model.GYMDate

/**
 * 日期被选中
 */
class CheckDateEvent(val date:GYMDate)
