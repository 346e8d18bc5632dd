/*
 * Packages a suspend action with its list as a coroutine body.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class ListActionCoroutine<T>(
    private val action: suspend (List<T>) -> Unit,
    private val list: List<T>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The passed scope is not used.
        action(list)
    }
}
