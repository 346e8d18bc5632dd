/*
 * Reads the saved widget play order for one id, packaged as a suspend function object that takes a
 * coroutine scope.
 */
package com.torrerex.storyline.widget

import kotlinx.coroutines.CoroutineScope

 class PlayOrderReader(private val oneId: String) : suspend (CoroutineScope) -> Int {
    companion object {
        const val KEY_WIDGET_PLAY_ORDER = "widget_play_order_"
    }

    override suspend fun invoke(scope: CoroutineScope): Int {
        // The key is the prefix plus oneId, so "7" reads "widget_play_order_7"; a missing key
        // yields 1.
        return MyWidgetProvider.mmkv.decodeInt("$KEY_WIDGET_PLAY_ORDER$oneId", 1)
    }
}
