/*
 * Starts a remaining-episodes request: it shows the retry indicator when retrying, counts the
 * attempt, then collects the repository flow into RemainingEpisodesCollector. Upstream failures go
 * to RequestVideoDetailListErrorHandler.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

internal class RequestRemainingEpisodesAction(
    private val isRetry: Boolean,
    private val model: VideoDetailModel,
    private val keyword: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isRetry)
            model.stateRetryRemainingEpisodesLoadingData.postValue(true)
        val remainingInfo = model.remainingEpisodesRequestInfo
        // The count goes up before the request runs, so failed attempts are counted too.
        remainingInfo.requestTimes++
        model.mRepository
            .streamShortVideoFlow(keyword, 2, 10, true, true)
            .catch { e -> RequestVideoDetailListErrorHandler(model, isRetry).handle(e) }
            .collect(RemainingEpisodesCollector(model, isRetry))
    }
}
