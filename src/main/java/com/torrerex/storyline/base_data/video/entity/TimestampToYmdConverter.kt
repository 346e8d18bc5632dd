/*
 * Formats a millisecond epoch timestamp as a zero-padded year/month/day string in the
 * Asia/Shanghai zone, and returns an empty string for rejected input or any exception.
 */
package com.torrerex.storyline.base_data.video.entity

import java.util.Calendar
import java.util.TimeZone

class TimestampToYmdConverter {

    private val calendar = Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone("Asia/Shanghai")
    }

    private val stringBuilder = StringBuilder(10)

    /**
     * Synchronized because every call reuses the same calendar and builder.
     */
    @Synchronized
    fun convert(timestamp: Long): String {
        return try {
            // Only non-negative values with exactly 13 digits pass (1000000000000 to
            // 9999999999999); for example, 1700000000000 gives 2023/11/15 in this zone.
            if (timestamp >= 0 && timestamp.toString().length == 13) {
                calendar.timeInMillis = timestamp
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                stringBuilder.clear()
                stringBuilder.append(year)
                    .append('/')
                    .append(if (month < 10) "0$month" else month)
                    .append('/')
                    .append(if (day < 10) "0$day" else day)
                    .toString()
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }
}
