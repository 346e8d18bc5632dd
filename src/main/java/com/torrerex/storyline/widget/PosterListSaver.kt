package com.torrerex.storyline.widget

/**
 * Stores the posters from the third slot on; skipped when the arrays differ in length.
 */
private suspend fun savePosterList(oneIds: Array<String>, vertPosterUrls: Array<String>) {
        if (oneIds.size != vertPosterUrls.size) return
        // Index 0 maps to slot 3, leaving slots 1 and 2 alone; three posters fill slots 3 to 5.
        oneIds.forEachIndexed { index, oneId ->
            getMmkvLazy().value.encode(
                "widget_poster_${index + 3}_oneId",
                oneId
            )
            getMmkvLazy().value.encode(
                "widget_poster_${index + 3}_vertPoster",
                vertPosterUrls[index]
            )
        }
    }
