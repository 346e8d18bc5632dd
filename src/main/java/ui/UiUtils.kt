package ui

import app.device.AppHelper

/** Click throttle and entry checks for the play screen's card; the guards are AppHelper's. */
object UiUtils {

    /** True while a click under the key was marked within the last 500 ms. */
    @JvmStatic
    fun isFastClick(key: String): Boolean = AppHelper.isKeyDelayed(key)

    /** Marks a click under the key, so isFastClick holds off the next 500 ms. */
    @JvmStatic
    fun markClick(key: String) = AppHelper.markKeyDelayed(key)

    /** A square screen keeps its orientation, so the card shows no landscape entry there. */
    @JvmStatic
    fun isHorizontalEntryHidden(): Boolean = AppHelper.isSquareScreen()
}
