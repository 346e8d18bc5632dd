/*
 * Suspend block that delivers a decrypted list to onSuccess, or an error to onFailure when the
 * list is missing.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class DecryptedUrlsSuccessAction<T>(
    private val urls: List<T>?,
    private val onFailure: (Exception) -> Unit,
    private val onSuccess: (List<T>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val decryptedUrls = urls
        // Only a null list fails, so an empty list still reaches onSuccess.
        if (decryptedUrls != null) {
            onSuccess(decryptedUrls)
        } else {
            onFailure(RuntimeException("decryptedVideoUrls is null"))
        }
    }
}
