package com.torrerex.storyline.widget

private suspend fun savePosterId(oneId: String, vertPoster: String) {
        val existingOneId = getMmkvLazy().value.decodeString("widget_poster_1_oneId")
        // 只有当 oneId 与第一张不同时才保存为第二张
        if (oneId != existingOneId) {
            // On a match nothing is written, so slot 2 keeps whatever it held before.
            getMmkvLazy().value.encode(
                "widget_poster_2_oneId",
                oneId
            )
            getMmkvLazy().value.encode(
                "widget_poster_2_vertPoster",
                vertPoster
            )
        }
    }
