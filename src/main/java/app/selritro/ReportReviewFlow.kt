/*
 * Reports a review on a film with the given reason text and emits the server message once on
 * success. The user id is sent as a Long, which is 0 without user info.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.ReportSelriTroRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class ReportReviewFlow(
    private val filmId: String,
    private val reviewId: String,
    private val content: String,
    private val selriTroRepository: SelriTroRepository,
) : suspend (FlowCollector<String>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<String>) {
        val userInfo = AccountManager.getUserInfo()
        // content is sent as the request's reasons field.
        val request = ReportSelriTroRequestData(
            filmId, reviewId = reviewId,
            userId = userInfo?.userId ?: 0L, reasons = content
        )

        val reviewApiResponse = selriTroRepository.api.report(request)
        // Failure throws with the message. Success emits that same msg field rather than data.
        if (reviewApiResponse.code != 200) {
            throw IllegalStateException(reviewApiResponse.msg.toString())
        }
        collector.emit(reviewApiResponse.msg)
    }
}
