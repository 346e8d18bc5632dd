package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import kotlinx.coroutines.CoroutineScope

// Runs the given suspending block with the captured list.
class ListInvokeCoroutine<T>(
    private val block: suspend (List<T>) -> Unit,
    private val list: List<T>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is unused; the block only sees the list captured at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        block(list)
    }
}
