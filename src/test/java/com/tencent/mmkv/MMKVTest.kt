package com.tencent.mmkv

import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MMKVTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun init() {
        MMKV.initialize(context)
    }

    @Test
    fun typedValuesOutliveTheInstanceThatWroteThem() {
        MMKV.mmkvWithID("playback_track_db", MMKV.SINGLE_PROCESS_MODE).run {
            encode("ontId", "a1")
            encode("playOrder", 3)
            // The timestamp is far past Int's range (about 2.1e9), so it checks real long storage.
            encode("cooldown_until", 1_700_000_000_000L)
            encode("home_card_radio", 0.75f)
            encode("has_completed_5day", true)
            encode("disliked_history_ids", setOf("x", "y"))
            encode("content_item_video_background", Bundle().apply { putString("episode", "e7"); putLong("duration", 42L) })
        }
        // A second instance for the same id must read the stored values.
        val again = MMKV.mmkvWithID("playback_track_db", MMKV.SINGLE_PROCESS_MODE)
        assertEquals("a1", again.decodeString("ontId", ""))
        assertEquals(3, again.decodeInt("playOrder", 1))
        assertEquals(1_700_000_000_000L, again.decodeLong("cooldown_until", 0L))
        assertEquals(0.75f, again.decodeFloat("home_card_radio", 1.0f), 0f)
        assertTrue(again.decodeBool("has_completed_5day", false))
        assertEquals(setOf("x", "y"), again.decodeStringSet("disliked_history_ids", emptySet()))
        val bundle = again.decodeParcelable("content_item_video_background", Bundle::class.java)!!
        assertEquals("e7", bundle.getString("episode"))
        assertEquals(42L, bundle.getLong("duration"))
        // SettingUtils reads a Boolean/Long through the SharedPreferences-style getters
        assertEquals(3L, again.getLong("playOrder", 0L))
        // defaultMMKV is its own store. decodeInt without a default still reads the value written.
        assertEquals(7, MMKV.defaultMMKV().apply { encode("k", 7) }.decodeInt("k"))
    }

    @Test
    fun missingKeysGiveDefaultsAndStoresStaySeparate() {
        val history = MMKV.mmkvWithID("video_history_play_db", MMKV.SINGLE_PROCESS_MODE)
        // a missing number reads 0, which CollectAndHistoryManager takes as "no history"
        assertEquals(0, history.decodeInt("o1_number"))
        assertNull(history.decodeString("latest_unwatched_entity"))
        // An empty store gives null keys, not an empty array.
        assertNull(history.allKeys())
        assertEquals(0L, history.count())
        history.encode("o1_number", 5)
        history.encode("o1_positionMs", 900)
        // Sorted because key order is not fixed.
        assertArrayEquals(arrayOf("o1_number", "o1_positionMs"), history.allKeys()!!.sortedArray())
        // a string stored as a parcelable is not handed back as text
        assertNull(history.decodeParcelable("o1_number", Bundle::class.java))
        // Stores are separated by id, so a key in one is absent from another.
        assertFalse(MMKV.mmkvWithID("search_keyword_history").contains("o1_number"))
        // "app_settings" in MMKV must not write into SettingUtils' legacy preferences of that name
        MMKV.mmkvWithID("app_settings", MMKV.SINGLE_PROCESS_MODE).encode("log", true)
        assertFalse(context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).contains("log"))
        history.removeValueForKey("o1_number")
        // Removing one of two keys leaves a count of 1.
        assertEquals(1L, history.count())
        history.clearAll()
        // clearAll returns the store to null keys.
        assertNull(history.allKeys())
    }
}
