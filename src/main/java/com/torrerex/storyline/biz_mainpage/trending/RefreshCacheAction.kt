/*
 * Suspend action that resets RatingConfig when invoked, ignoring the scope it receives.
 */
package com.torrerex.storyline.biz_mainpage.trending

import app.telranix.RatingConfig
import kotlinx.coroutines.CoroutineScope

class RefreshCacheAction() : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        RatingConfig.onReset()
    }
}
