/*
 * Failure path for a remaining-episodes request that resets the same state
 * RemainingEpisodesCollector does, but posts the error instead of a result.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log

/**
 * Reports a failed remaining-episodes request and resets the request state.
 */
internal class RequestVideoDetailListErrorHandler(
    private val model: VideoDetailModel,
    private val isRetry: Boolean,
) {
    fun handle(error: Throwable) {
        model.loading(false)
        model.errorData.postValue(error)
        Log.e(model.TAG, "requestVideoDetailList: ", error)
        if (isRetry) {
            model.stateRetryRemainingEpisodesLoadingData.postValue(false)
        }
        // isSucceed is left unchanged here.
        model.isRequestingRemainingEpisodes = false
    }
}
