/*
 * Sends a support request for a review through the view model's repository and reports the outcome
 * through the callback.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import com.torrerex.storyline.base_data.video.entity.SupportSelriTroRequestData
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class SupportCommentLaunch(
    private val viewModel: SelriTroViewModel,
    private val data: SupportSelriTroRequestData,
    private val callback: (Boolean) -> Unit
) {
    /**
     * The callback gets true for each emitted value and false if the flow throws, so
     * emit-then-fail yields true then false; a flow that completes without emitting never calls
     * it.
     */
    suspend fun run() {
        viewModel.repository.supportReview(data)
            .catch { callback(false) }
            .collect { callback(true) }
    }
}
