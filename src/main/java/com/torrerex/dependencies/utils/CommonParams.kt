/*
 * Keeps one process-wide map of string parameters that describe the app build, device, screen,
 * launch source and new-user state. init reads these values once, clears the map and refills it,
 * and addCommonParams can add or overwrite entries afterwards. Each read of data refreshes the two
 * new-user flags, then returns the backing map itself rather than a copy. defaultTab is seeded
 * from the saved tab index, and its value at init time sets the default_homepage entry through
 * defaultHomepage.
 */
package com.torrerex.dependencies.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import app.device.AppHelper
import com.blankj.utilcode.util.DeviceUtils
import java.util.concurrent.ConcurrentHashMap

object CommonParams {
    private const val KEY_FIRST_TAB_TRACK = "default_homepage_track"

    /**
     * ConcurrentHashMap rejects null keys and values, so every value stored here must be non-null.
     */
    private val _data = ConcurrentHashMap<String, String>()

    /**
     * Read once when the object is initialized; a saved index outside 0..3, such as 7, falls back
     * to "main_page".
     */
    val defaultTab =
        MutableLiveData<String>(idToTab(SettingUtils.getInt("last_main_tab_index", 0)))

    /**
     * idToTab and tabToId are inverses for ids 0..3, and any unknown input maps to the main page
     * in both directions, so tabToId("x") is 0.
     */
    fun idToTab(id: Int): String = when (id) {
        0 -> "main_page"
        1 -> "recommend_page"
        2 -> "drama_library"
        3 -> "mine_page"
        else -> "main_page"
    }

    fun tabToId(tab: String): Int = when (tab) {
        "main_page" -> 0
        "recommend_page" -> 1
        "drama_library" -> 2
        "mine_page" -> 3
        else -> 0
    }

    /**
     * Volatile makes the value written by init visible to other threads.
     */
    @Volatile
    private var firstTabTrack: String? = null

    fun init(context: Context){
        // A blank stored value counts as not set
        firstTabTrack =
            SettingUtils.getString(KEY_FIRST_TAB_TRACK, "")?.takeIf { it.isNotBlank() }
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val versionCode = "${packageInfo.versionCode}"
        val versionName = packageInfo.versionName ?: ""
        val screenScale = if (AppHelper.isSquareScreen()) "pad" else "phone"
        val isFirstDay = NewUserUtil.isNewUser().toString()
        val isFirst24H = NewUserUtil.isNewUserIn24Hour().toString()
        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        // Clearing first means a repeated init also drops any entries added through
        // addCommonParams.
        _data.clear()
        // default_homepage is a snapshot of defaultTab at this moment, so later changes to
        // defaultTab only appear after init runs again.
        _data.putAll(
            mapOf(
                "app_launch_way" to SourceUtil.appStartSource,
                "device_type" to screenScale,
                "is_first_day" to isFirstDay,
                "is_first_24h"  to isFirst24H,
                "device_name" to DeviceUtils.getModel(),
                "version_code" to versionCode,
                "version_name" to versionName,
                "os_type" to "1",
                "font_scale" to if (AppHelper.isLargeFont()) "1.16" else "default",
                "default_homepage" to defaultHomepage(),
                "clientInfo" to IdUtils.oaidOrDeviceIdIfEmpty,
                "screen_width" to screenWidth.toString(),
                "screen_height" to screenHeight.toString(),
                "channel" to SourceUtil.getChannel(),
                "device_owning_firm" to DeviceUtils.getManufacturer(),
                "density" to density.toString()
            )
        )
    }

    /**
     * Replaces any existing value for the key, including one set by init.
     */
    fun addCommonParams(key: String, param: String) {
        _data[key] = param
    }

    /**
     * 默认首页配置的值
     *
     * 0: ["main_page"]
     * 1: ["recommend_page"]
     * 2: ["drama_library"]
     * 3: ["mine_page"]
     *
     */

    /**
     * 默认首页配置，0,1,2,3对应的值
     *
     * homepage_interaction: 默认主页配置,0
     * recommend: 默认主页配置,1
     * drama_library: 默认主页配置,2
     * center_history: 默认主页配置,3
     *
     */

    fun defaultHomepage(): String = when (defaultTab.value) {
        "main_page" -> "homepage_interaction"
        "recommend_page" -> "recommend"
        "drama_library" -> "drama_library"
        "mine_page" -> "center_history"
        else -> "homepage_interaction"
    }

    val data: Map<String, String>
        get() {
            // Recomputed on each read, so these two entries reflect the state when data is read
            // rather than when init ran.
            _data["is_first_day"] = NewUserUtil.isNewUser().toString()
            _data["is_first_24h"] = NewUserUtil.isNewUserIn24Hour().toString()
            return _data
        }
}
