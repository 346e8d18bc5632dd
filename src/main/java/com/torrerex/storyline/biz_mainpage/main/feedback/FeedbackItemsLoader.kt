package com.torrerex.storyline.biz_mainpage.main.feedback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

class FeedbackItemsLoader(
    private val items: List<String>,
    private val model: FeedbackViewModel
) : suspend (CoroutineScope) -> List<String> {

    /**
     * supervisorScope keeps one failing upload from cancelling its sibling uploads.
     */
    override suspend fun invoke(scope: CoroutineScope): List<String> = supervisorScope {
        // At most five uploads run at once; failed ones are skipped and the rest keep the input order.
        val limitedDispatcher = Dispatchers.IO.limitedParallelism(5)

        val deferredList = items.mapIndexed { index, item ->
            async(limitedDispatcher, block = IndexedPhotoUploadTask(index, model, item))
        }

        // Failed results become null and are dropped, so the output can be shorter than items.
        // Sorting by each pair's first value then restores order before its second value is taken.
        deferredList.mapNotNull {
            it.await().getOrNull()
        }.sortedWith(PairFirstComparator()).mapNotNull { it.second }
    }
}
