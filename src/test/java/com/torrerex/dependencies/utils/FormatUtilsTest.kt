package com.torrerex.dependencies.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatUtilsTest {
    @Test
    fun countsSwitchToWanAndYiAndNeverRoundUp() {
        assertEquals("9999", FormatUtils.formatToWanNoUnit(9999))
        assertEquals("1万", FormatUtils.formatToWanNoUnit(10000))
        // 19999 is 1.9999 Wan, cut to 1.9 rather than rounded to 2.
        assertEquals("1.9万", FormatUtils.formatToWanNoUnit(19999))
        // 123,456,789 is 1.23456789 Yi. With one decimal kept, it becomes 1.2.
        assertEquals("1.2亿", FormatUtils.formatToMyriad(123_456_789L, FormatUtils.NUMERIAL_1))
    }

    @Test
    fun sizesPickTheirUnitAndBadNumbersFallBack() {
        assertEquals("512B", FormatUtils.formatSize(512, FormatUtils.NUMERIAL_3))
        // 1536 / 1024 = 1.5.
        assertEquals("1.5KB", FormatUtils.formatSize(1536, FormatUtils.NUMERIAL_3))
        assertEquals("2GB", FormatUtils.formatSize(2L * 1024 * 1024 * 1024, FormatUtils.NUMERIAL_3))
        assertEquals(7, FormatUtils.parseInt(" 7 ", 0))
        // "7a" is not a whole number, so the given default comes back.
        assertEquals(-1, FormatUtils.parseInt("7a", -1))
    }
}
