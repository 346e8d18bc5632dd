/*
 * Logs a failed recommendation request and clears the view model's recommend loading flag, as the
 * success path does.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class RecommendErrorHandler(private val model: DramaDetailActViewModel) {

    suspend fun handle(collector: FlowCollector<*>, error: Throwable) {
        Log.e(model.TAG, "requestRecommendVideoList: ", error)
        model.stateRequestLoadingRecommend = false
    }
}
