package com.cwh.mvvm_base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeCovertUtils {

    private const val DATE = "yyyy-MM-dd"
    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** Milliseconds of [time] read with [pattern]; 0 when it does not parse. */
    fun convertToMills(time: String, pattern: String = DATE_TIME): Long = try {
        format(pattern).parse(time)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }

    /** Time relative to now: 刚刚, N分钟前, N小时前, N天前, or the date after 30 days. */
    fun getTime(mills: Long): String {
        val diff = System.currentTimeMillis() - mills
        return when {
            diff < 0 -> getFormatTime(mills)
            diff < TimeUnit.MINUTES.toMillis(1) -> "刚刚"
            diff < TimeUnit.HOURS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toMinutes(diff)}分钟前"
            diff < TimeUnit.DAYS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toHours(diff)}小时前"
            diff < TimeUnit.DAYS.toMillis(30) -> "${TimeUnit.MILLISECONDS.toDays(diff)}天前"
            else -> getFormatTime(mills)
        }
    }

    /** The date as "yyyy-MM-dd". */
    fun getFormatTime(mills: Long): String = format(DATE).format(Date(mills))

    /** The weekday, such as "周一". */
    fun getWeekOfDate(mills: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mills
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** Date and time as "yyyy-MM-dd HH:mm:ss". */
    fun convertToDetailDate(mills: Long): String = format(DATE_TIME).format(Date(mills))

    /** "HH:mm:ss", with "N天" in front when [ms] is at least one day. */
    fun covertToHourAndMinAndS(ms: Long): String {
        val seconds = ms / 1000
        val days = seconds / 86400
        val time = String.format(Locale.CHINA, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60)
        return if (days > 0) "${days}天$time" else time
    }

    /** The "yyyy-MM-dd" date [n] days before [date]. */
    fun convertToLastNDate(date: String, n: Int): String {
        val format = format(DATE)
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(date) ?: return date
        calendar.add(Calendar.DAY_OF_MONTH, -n)
        return format.format(calendar.time)
    }

    /** Days from [d1] to [d2] ("yyyy-MM-dd"): 1 if adjacent, 0 if the same day, negative if out of order. */
    fun checkDateInValid(d1: String, d2: String): Int {
        // Read in UTC so that every day is exactly 24 hours long.
        val format = format(DATE).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val t1 = format.parse(d1)?.time ?: 0L
        val t2 = format.parse(d2)?.time ?: 0L
        return TimeUnit.MILLISECONDS.toDays(t2 - t1).toInt()
    }

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.CHINA)
}
