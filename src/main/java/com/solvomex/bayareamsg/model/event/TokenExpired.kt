package com.solvomex.bayareamsg.model.event

/*
    Token过期
 */
class TokenExpired
