package com.cwh.mvvm_base.utils

import java.util.regex.Pattern

object RegexConstants {

    /** 11 digits starting with 1. */
    const val REGEX_MOBILE_SIMPLE = "^1\\d{10}$"

    /** 18-character ID card number: area, birth date, sequence and a digit or X check. */
    const val REGEX_ID_CARD18 = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$"

    /** Chinese characters and English letters only. */
    const val REGEX_ZH_AND_EN = "^[a-zA-Z\\u4e00-\\u9fa5]+$"

    /** Whether the whole [input] matches [regex]; false for null or empty input. */
    fun match(regex: String, input: CharSequence?): Boolean =
        !input.isNullOrEmpty() && Pattern.matches(regex, input)

    /** Drops trailing zeros after the point and then a trailing point: "80.0" → "80", "19.50" → "19.5". */
    fun subZeroAndDot(s: String): String =
        if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
}
