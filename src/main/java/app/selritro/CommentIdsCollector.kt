package app.selritro

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

class CommentIdsCollector(
    private val comments: List<String>,
    private val timeout: Long
) {
    suspend fun collect(): List<String> {
        return supervisorScope {
            // at most five fetches run at once; failed ones are skipped and the input order is kept
            val dispatcher = Dispatchers.IO.limitedParallelism(5)
            comments.mapIndexed { index, item ->
                async(dispatcher) {
                    CommentIdFetcher(index, timeout, item).fetch()
                }
            }.mapNotNull { it.await().getOrNull() }.sortedWith(PairFirstComparator()).mapNotNull { it.second }
        }
    }
}
