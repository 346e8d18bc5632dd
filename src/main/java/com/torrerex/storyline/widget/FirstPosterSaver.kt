/*
 * Stores the first widget poster's oneId and vertPoster URL in the shared MyWidgetProvider.mmkv
 * store, running on Dispatchers.IO.
 */
package com.torrerex.storyline.widget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveFirstPoster(oneId: String, vertPosterUrl: String) =
        withContext(Dispatchers.IO) {
            //更新第一张海报
            MyWidgetProvider.mmkv.encode(
                "widget_poster_1_oneId",
                oneId
            )
            // The two keys are separate writes; nothing groups them into one update.
            MyWidgetProvider.mmkv.encode(
                "widget_poster_1_vertPoster",
                vertPosterUrl
            )
        }
