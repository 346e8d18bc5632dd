package com.torrerex.dependencies.utils

import android.content.Context
import android.os.Build
import android.util.Log

/** The phone's maker, for the steps that adding a home-screen widget takes on each. */
object DeviceVendorUtils {
    private const val TAG = "DeviceVendorUtils"

    enum class Vendor { HUAWEI, HONOR, XIAOMI, OPPO, VIVO, OTHER }

    /** The maker from the build's manufacturer and brand. */
    @JvmStatic
    fun detectVendor(): Vendor {
        // Both fields are checked lower-cased, and a null field becomes empty.
        val names = listOf(Build.MANUFACTURER, Build.BRAND).map { it.orEmpty().lowercase() }
        return when {
            // Order matters: a device naming both honor and huawei is HONOR. Redmi and poco count
            // as XIAOMI, oneplus and realme as OPPO, and iqoo as VIVO.
            names.any { it.contains("honor") } -> Vendor.HONOR
            names.any { it.contains("huawei") } -> Vendor.HUAWEI
            names.any { it.contains("xiaomi") || it.contains("redmi") || it.contains("poco") } -> Vendor.XIAOMI
            names.any { it.contains("oppo") || it.contains("oneplus") || it.contains("realme") } -> Vendor.OPPO
            names.any { it.contains("vivo") || it.contains("iqoo") } -> Vendor.VIVO
            else -> Vendor.OTHER
        }
    }

    /** Logs a step of the add-widget flow with the maker and system version. */
    @JvmStatic
    fun logAddWidgetScene(scene: String) {
        Log.i(TAG, "addWidget scene=$scene vendor=${detectVendor()} sdk=${Build.VERSION.SDK_INT}")
    }

    /**
     * Each handler only logs its scene.
     */
    @JvmStatic
    fun handleAddWidgetForHuawei(context: Context) = logAddWidgetScene("huawei")

    @JvmStatic
    fun handleAddWidgetForHonor(context: Context) = logAddWidgetScene("honor")

    @JvmStatic
    fun handleAddWidgetForXiaomi(context: Context) = logAddWidgetScene("xiaomi")

    @JvmStatic
    fun handleAddWidgetForOppo(context: Context) = logAddWidgetScene("oppo")

    @JvmStatic
    fun handleAddWidgetForVivo(context: Context) = logAddWidgetScene("vivo")

    @JvmStatic
    fun handleAddWidgetForOther(context: Context) = logAddWidgetScene("other")
}
