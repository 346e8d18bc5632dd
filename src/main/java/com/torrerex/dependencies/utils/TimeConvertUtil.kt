/*
 * Formats timestamps as relative comment times and durations as clock-style strings.
 */
package com.torrerex.dependencies.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeConvertUtil {

    fun formatCommentTime(timestamp: Long): String {
        val commentTime = Date(timestamp)
        val now = Date()
        val diffInMillis = now.time - commentTime.time// 计算与当前时间的差值

        // Future times and timestamps of 0 or 1 show as just now instead of a negative age.
        if (diffInMillis < 0 || timestamp <= 1L) {
            return "刚刚"
        }

        // Each unit is truncated: a 90-minute gap gives diffInHours 1, so the result is 1小时前.
        val diffInSeconds = (diffInMillis / 1000).toInt()
        val diffInMinutes = diffInSeconds / 60
        val diffInHours = diffInMinutes / 60
        val diffInDays = diffInHours / 24

        return when {
            diffInSeconds < 60 -> "刚刚"
            diffInMinutes < 60 -> "${diffInMinutes}分钟前"
            diffInHours < 24 -> "${diffInHours}小时前"
            // The day bucket includes 3, so a gap of 3 days and 23 hours still reads 3天前. From 4
            // days on a date is shown, with the year only when it differs from the current year.
            diffInDays <= 3 -> "${diffInDays}天前"
            else -> {
                val cal = Calendar.getInstance().apply { time = commentTime }
                val calNow = Calendar.getInstance().apply { time = now }
                if (cal.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)) {
                    SimpleDateFormat("MM-dd", Locale.getDefault()).format(commentTime)  // 超过3天且同一年：显示月日
                } else {
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(commentTime)// 超过3天且不同一年：显示年月日
                }
            }
        }
    }

    /**
     * Milliseconds are truncated to whole seconds before formatting.
     */
    fun mills2String(timeInMills: Long) = sec2String(timeInMills / 1000)

    fun sec2String(timeInSec: Long): String {
        // Hours appear only when non-zero and are unpadded, while minutes and seconds always take
        // two digits: 3725 gives 1:02:05 and 65 gives 01:05.
        val hour = timeInSec / 3600
        val strBuilder = StringBuilder()
        if (hour > 0) {
            strBuilder.append(hour)
            strBuilder.append(":")
        }
        val minute = timeInSec % 3600 / 60
        if (minute < 10) strBuilder.append("0")
        strBuilder.append(minute)
        strBuilder.append(":")
        val second = timeInSec % 3600 % 60
        if (second < 10) strBuilder.append("0")
        strBuilder.append(second)
        return strBuilder.toString()
    }
}
