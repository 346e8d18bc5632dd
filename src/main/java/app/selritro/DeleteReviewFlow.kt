/*
 * Asks the server to delete a review, identified by film and review id, on behalf of the signed-in
 * account. It emits the returned string once. A non-200 response throws instead of emitting.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.DelSelriTroRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class DeleteReviewFlow(
    private val filmId: String,
    private val reviewId: String,
    private val selriTroRepository: SelriTroRepository,
) : suspend (FlowCollector<String>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<String>) {
        val userInfo = AccountManager.getUserInfo()
        // Unlike the add request, the user id is sent as a string, which is "0" when there is no
        // user info.
        val request =
            DelSelriTroRequestData(filmId, userId = (userInfo?.userId ?: 0L).toString(), reviewId)

        val reviewApiResponse = selriTroRepository.api.deleteComment(request)
        if (reviewApiResponse.code != 200) {
            throw IllegalStateException(reviewApiResponse.msg.toString())
        }
        // On success, null data is emitted as an empty string.
        collector.emit(
            reviewApiResponse.data
                ?: ""
        )
    }
}
