/*
 * Shaped like a flow catch handler: on any throwable it only clears stateRequestLoading and leaves
 * comments, counts and cursors unchanged.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

internal class RequestCommentsErrorHandler(
    private val viewModel: SelriTroViewModel
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") collector: FlowCollector<*>, @Suppress("UNUSED_PARAMETER") throwable: Throwable) {
        viewModel.stateRequestLoading = false
    }
}
