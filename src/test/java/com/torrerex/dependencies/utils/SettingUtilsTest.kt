package com.torrerex.dependencies.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingUtilsTest {
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
    }

    @Test
    fun valuesRoundTripAndAbsentKeysGiveTheDefault() {
        SettingUtils.put("font_size_large", true)
        // Stored as a Long and read back as a Long.
        SettingUtils.put("cold_start", 3L)
        SettingUtils.put("oaid", "abc")
        assertTrue(SettingUtils.getBoolean("font_size_large", false))
        assertEquals(3L, SettingUtils.getLong("cold_start", 0L))
        assertEquals("abc", SettingUtils.getString("oaid", ""))
        // An absent key gives the caller's default.
        assertEquals("none", SettingUtils.getString("missing", "none"))
        SettingUtils.remove("oaid")
        assertFalse(SettingUtils.contains("oaid"))
    }

    @Test
    fun aValueOnlyInTheOldPreferencesIsReadAndMovedToTheStore() {
        // The old preferences file, which SettingUtils still reads from.
        val old = SPUtils.getInstance("app_settings")
        // true commits at once, so the value is on disk before SettingUtils reads it.
        old.put("legacy_flag", true, true)
        assertTrue(SettingUtils.getBoolean("legacy_flag", false))
        // Removed from the old file, so the next read can come only from the new store.
        old.remove("legacy_flag", true)
        // Still there: the first read copied it into the new store.
        assertTrue(SettingUtils.getBoolean("legacy_flag", false))
    }
}
