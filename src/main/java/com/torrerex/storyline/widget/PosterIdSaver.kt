/*
 * Saves a poster into the second widget slot, running on the caller's dispatcher rather than
 * Dispatchers.IO.
 */
package com.torrerex.storyline.widget

internal suspend fun savePosterId(oneId: String, vertPoster: String) {
        // Null if slot one is empty; null never equals oneId, so slot two is still written.
        val existingOneId = MyWidgetProvider.mmkv.decodeString("widget_poster_1_oneId")
        // 只有当 oneId 与第一张不同时才保存为第二张
        if (oneId != existingOneId) {
            MyWidgetProvider.mmkv.encode(
                "widget_poster_2_oneId",
                oneId
            )
            MyWidgetProvider.mmkv.encode(
                "widget_poster_2_vertPoster",
                vertPoster
            )
        }
    }
