package app.storyline

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class LoginSyncLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When logged out, nothing is fetched and loading is cleared at once, so the cached items
        // stay as they were.
        if (!AccountManager.isLogin()) {
            EmojiRepository.setLoading(false)
            return
        }
        // Errors from the flow go to LoadErrorHandler instead of being thrown from the collector.
        EmojiRepository.viewModel().items()
            .catch(LoadErrorHandler())
            .collect(ListCollector)
    }

    // Replaces the cached items with each emitted list and marks loading as done
    object ListCollector : FlowCollector<List<Any>> {
        override suspend fun emit(value: List<Any>) {
            // Clearing before adding keeps only the latest emitted list; an empty emission empties
            // the cache.
            EmojiRepository.items().clear()
            EmojiRepository.items().addAll(value)
            EmojiRepository.setLoaded(true)
            EmojiRepository.setLoading(false)
        }
    }
}
