package com.torrerex.dependencies.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeConvertUtilTest {
    @Test
    fun commentTimeGoesFromJustNowToMinutesHoursAndDays() {
        val now = System.currentTimeMillis()
        // A time in the future still shows as just now.
        assertEquals("刚刚", TimeConvertUtil.formatCommentTime(now + 60_000))
        assertEquals("刚刚", TimeConvertUtil.formatCommentTime(1L))
        // The extra second keeps the age past the 5-minute mark, despite time passing before the
        // call.
        assertEquals("5分钟前", TimeConvertUtil.formatCommentTime(now - 5 * 60_000 - 1000))
        assertEquals("2小时前", TimeConvertUtil.formatCommentTime(now - 2 * 3_600_000 - 1000))
        assertEquals("3天前", TimeConvertUtil.formatCommentTime(now - 3 * 86_400_000L - 1000))
    }

    @Test
    fun durationsShowHoursOnlyWhenThereAreAny() {
        // 3725 s = 1 h 2 min 5 s. Hours are unpadded; minutes and seconds have two digits.
        assertEquals("1:02:05", TimeConvertUtil.sec2String(3725))
        assertEquals("02:05", TimeConvertUtil.sec2String(125))
    }
}
