/*
 * Holds a DecryptUrlException with its handler, and when run as a suspend block in a coroutine
 * scope passes that exception to the handler.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import app.crypto.DecryptUrlException
import kotlinx.coroutines.CoroutineScope

/**
 * Hands the captured value to the given callback.
 */
internal class DecryptedUrlsResultDispatch(
    private val onError: (DecryptUrlException) -> Unit,
    private val exception: DecryptUrlException,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError(exception)
    }
}
