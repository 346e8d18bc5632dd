/*
 * Stores an Int position per play order in MyWidgetProvider.mmkv, on Dispatchers.IO.
 */
package com.torrerex.storyline.widget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun savePlayOrder(playOrder: String, position: Int) = withContext(Dispatchers.IO) {
        // Example: play order "a" gives the key widget_play_order_a.
        MyWidgetProvider.mmkv.encode(
            "widget_play_order_$playOrder",
            position
        )
    }
