package com.torrerex.storyline.widget

/**
 * Stores the posters from the third slot on; skipped when the arrays differ in length.
 */
internal suspend fun savePosterList(oneIds: Array<String>, vertPosterUrls: Array<String>) {
        if (oneIds.size != vertPosterUrls.size) return
        // Index 0 maps to slot 3, leaving slots 1 and 2 alone; three posters fill slots 3 to 5.
        oneIds.forEachIndexed { index, oneId ->
            MyWidgetProvider.mmkv.encode(
                "widget_poster_${index + 3}_oneId",
                oneId
            )
            MyWidgetProvider.mmkv.encode(
                "widget_poster_${index + 3}_vertPoster",
                vertPosterUrls[index]
            )
        }
    }
