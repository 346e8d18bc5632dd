package com.torrerex.storyline.base_data.video.entity

import org.junit.Assert.assertEquals
import org.junit.Test

/** The create date of every track map: millisecond timestamps in Shanghai time, anything else empty. */
class TimestampToYmdConverterTest {
    @Test
    fun convertsOnlyMillisecondTimestampsInShanghaiTime() {
        // 2024-03-04T16:30:00Z is already 2024-03-05 in Shanghai (UTC+8).
        assertEquals("2024/03/05", converter.convert(1709569800000L))
        // The same instant in seconds is not taken as milliseconds, so the result is empty.
        assertEquals("", converter.convert(1709569800L))
        // A negative timestamp gives an empty result.
        assertEquals("", converter.convert(-1L))
    }
}
