package settings

import com.tencent.mmkv.MMKV

/** The app's local settings (the store behind SettingUtils) as the debug screen lists them; a value that is no text reads as null. */
object DebugSettingStore {
    fun getEntries(): Map<String, String?> {
        val store = MMKV.mmkvWithID("app_settings", MMKV.SINGLE_PROCESS_MODE)
        // Keys are sorted for a stable order, and a null key array gives an empty map.
        return store.allKeys().orEmpty().sorted().associateWith { store.decodeString(it) }
    }
}
