package com.solvomex.bayareamsg.model

/**
 * 首次登陆
 */
class FristLoginEvent
