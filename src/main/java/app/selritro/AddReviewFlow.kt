/*
 * Posts a new review for a film and emits the created review data as one flow value. Each call to
 * invoke sends one request. Failures reach the collector as exceptions rather than as emitted
 * values.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.AddSelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.FilmAddData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class AddReviewFlow(
    private val filmId: String,
    private val review: String,
    private val title: String?,
    private val tags: List<String>?,
    private val score: Int,
    private val selriTroRepository: SelriTroRepository,
) : suspend (FlowCollector<FilmAddData>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<FilmAddData>) {
        val userInfo = AccountManager.getUserInfo()
        // With no user info, userId falls back to 0L and the request is still sent.
        val req = AddSelriTroRequestData(filmId, review, userInfo?.userId ?: 0L, title, tags, score)

        val reviewApiResponse = selriTroRepository.api.addComment(req)
        // Any code other than 200 throws with the server message, and nothing is emitted.
        if (reviewApiResponse.code != 200) {
            throw IllegalStateException(reviewApiResponse.msg.toString())
        }
        // A 200 response without a body also counts as failure.
        val data = reviewApiResponse.data
            ?: throw IllegalStateException("no data")
        collector.emit(data)
    }
}
