/*
 * Adapts a suspend list action into a CoroutineScope function; the scope and the action's result
 * are ignored.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

import kotlinx.coroutines.CoroutineScope

class ListSuspendAction<D, T>(
    private val action: suspend List<T>.() -> D,
    private val list: List<T>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action(list)
    }
}
