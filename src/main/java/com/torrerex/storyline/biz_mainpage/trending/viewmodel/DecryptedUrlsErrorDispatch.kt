package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Hands the captured exception to the given error callback.
 */
internal class DecryptedUrlsErrorDispatch(
    private val onError: (Exception) -> Unit,
    private val error: Exception,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; each invocation passes the same captured error.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onError(error)
    }
}
