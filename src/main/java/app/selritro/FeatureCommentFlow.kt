/*
 * Sends a featured flag for a comment under a film review and reports the outcome as a Boolean. A
 * non-200 response does not throw. Each invocation emits exactly one value.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.FilmCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class FeatureCommentFlow(
    private val filmId: String,
    private val reviewId: String,
    private val value: Boolean,
    private val commentId: Long,
    private val selriTroRepository: SelriTroRepository,
) : suspend (FlowCollector<Boolean>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Boolean>) {
        val userInfo = AccountManager.getUserInfo()
        val request =
            FilmCommentRequestData(filmId, reviewId, value, (userInfo?.userId ?: 0L).toString(), commentId)

        val reviewApiResponse = selriTroRepository.api.featured(request)
        // Only code 200 yields true. Every other code yields false, and the server message is
        // dropped.
        if (reviewApiResponse.code == 200) {
            collector.emit(true)
        } else {
            collector.emit(false)
        }
    }
}
