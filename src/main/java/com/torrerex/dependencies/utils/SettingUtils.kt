/*
 * Reads and writes app settings in an MMKV store, falling back to a SharedPreferences store of the
 * same name for values that exist only there. Each typed getter checks MMKV first. A value found
 * only in SharedPreferences is copied into MMKV before it is returned, so later reads are served
 * from MMKV. Writes go to MMKV alone, while remove clears both stores. The nested Setting object
 * builds feature flags on these calls, including a key migration and system or service fallbacks.
 */
package com.torrerex.dependencies.utils

import android.content.res.Configuration
import android.content.res.Resources
import com.blankj.utilcode.util.SPUtils
import com.tencent.mmkv.MMKV
import login.LoginInterceptor
import app.services.ServiceRegistry

object SettingUtils {

    /**
     * Both stores are created lazily on first use, and MMKV must already be initialized by then.
     */
    private val mMMKVData by lazy { MMKV.mmkvWithID("app_settings", MMKV.SINGLE_PROCESS_MODE) }
    private val mSpData by lazy { SPUtils.getInstance("app_settings") }

    fun contains(key: String): Boolean =
        mMMKVData.contains(key) || mSpData.contains(key)

    fun getBoolean(key: String, default: Boolean): Boolean {
        if (mMMKVData.contains(key)) {
            return mMMKVData.getBoolean(key, default)
        } else if (mSpData.contains(key)) {
            // Example: a key held only in SharedPreferences as true returns true and is copied to
            // MMKV, so the next call takes the first branch.
            mSpData.getBoolean(key, default).let {
                mMMKVData.encode(key, it)
                return it
            }
        }
        return default
    }

    fun getFloat(key: String, default: Float): Float {
        if (mMMKVData.contains(key)) {
            return mMMKVData.getFloat(key, default)
        } else if (mSpData.contains(key)) {
            mSpData.getFloat(key, default).let {
                mMMKVData.encode(key, it)
                return it
            }
        }
        return default
    }

    fun getInt(key: String, default: Int): Int {
        if (mMMKVData.contains(key)) {
            return mMMKVData.getInt(key, default)
        } else if (mSpData.contains(key)) {
            mSpData.getInt(key, default).let {
                mMMKVData.encode(key, it)
                return it
            }
        }
        return default
    }

    fun getLong(key: String, default: Long): Long {
        if (mMMKVData.contains(key)) {
            return mMMKVData.getLong(key, default)
        } else if (mSpData.contains(key)) {
            mSpData.getLong(key, default).let {
                mMMKVData.encode(key, it)
                return it
            }
        }
        return default
    }

    fun getString(key: String, default: String): String {
        if (mMMKVData.contains(key)) {
            // MMKV's string getter is nullable, so the default also covers a null result.
            return mMMKVData.getString(key, default) ?: default
        } else if (mSpData.contains(key)) {
            mSpData.getString(key, default).let {
                mMMKVData.encode(key, it)
                return it
            }
        }
        return default
    }

    /**
     * Because reads check MMKV first, a value written here hides any older copy left in
     * SharedPreferences.
     */
    fun put(key: String, value: Boolean) {
        mMMKVData.encode(key, value)
    }

    fun put(key: String, value: Int) {
        mMMKVData.encode(key, value)
    }

    fun put(key: String, value: Long) {
        mMMKVData.encode(key, value)
    }

    fun put(key: String, value: Float) {
        mMMKVData.encode(key, value)
    }

    fun put(key: String, value: String) {
        mMMKVData.encode(key, value)
    }

    /**
     * Both stores are cleared; clearing only MMKV would let the SharedPreferences copy be read and
     * copied back on the next get. The SharedPreferences removal is committed synchronously.
     */
    fun remove(key: String) {
        if (mMMKVData.contains(key)) {
            mMMKVData.remove(key)
        }
        if (mSpData.contains(key)) {
            mSpData.remove(key, true)
        }
    }

    object Setting {

        fun isHdrMode(): Boolean {
            // Only a true value under the old key is moved to the new key, after which the old key
            // is deleted from both stores.
            if (SettingUtils.getBoolean("is_hdr_mode", false)) {
                SettingUtils.put("is_hdr_mode_new", true)
                SettingUtils.remove("is_hdr_mode")
            }
            if (SettingUtils.contains("is_hdr_mode_new")) {
                return SettingUtils.getBoolean("is_hdr_mode_new", false)
            }

            // With no stored value, the flag comes from the registered LoginInterceptor
            // implementation, or false when that lookup yields null.
            return (ServiceRegistry.getImplementation(LoginInterceptor::class.java))
                ?.isHdrModeEnabled() ?: false
        }

        fun isHomeDarkMode(): Boolean {
            if (SettingUtils.contains("is_home_dark_mode")) {
                return SettingUtils.getBoolean("is_home_dark_mode", false)
            }
            // Without a stored choice, this follows the system-wide night mode from the system
            // Resources configuration.
            if ((Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return true
            } else {
                return false
            }
        }

        fun isPipMode(): Boolean = SettingUtils.getBoolean("is_pip_mode", false)

        fun isPlaybackMode(): Boolean = SettingUtils.getBoolean("is_playback_mode", false)

        fun isTeenagerMode(): Boolean = SettingUtils.getBoolean("teenager_switch", false)

        // Callers read these in both the property and the call form.
        val isHdrMode: Boolean
            /**
             * JvmName renames these getters, whose default JVM names would clash with the
             * isHdrMode() and isTeenagerMode() functions.
             */
            @JvmName("hdrMode") get() = isHdrMode()
        val isTeenagerMode: Boolean
            @JvmName("teenagerMode") get() = isTeenagerMode()
    }
}
