package app.storyline

import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class LoginSyncLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When logged out, nothing is fetched and loading is cleared at once, so the cached items
        // stay as they were.
        if (!AccountManager.isLogin()) {
            EmojiRepository.loading = false
            return
        }
        // Errors from the flow end the load instead of being thrown from the collector.
        ExpressionRepository().getExpressionList()
            .catch { EmojiRepository.loading = false }
            .collect(ListCollector)
        EmojiRepository.loading = false
    }

    // Replaces the cached items with each emitted list and marks loading as done
    object ListCollector : FlowCollector<List<ExpressionEntity>> {
        override suspend fun emit(value: List<ExpressionEntity>) {
            // Clearing before adding keeps only the latest emitted list; an empty emission empties
            // the cache.
            EmojiRepository.expressions.clear()
            EmojiRepository.expressions.addAll(value)
            EmojiRepository.reloadRequested = true
            EmojiRepository.loading = false
        }
    }
}
