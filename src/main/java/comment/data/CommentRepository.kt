/*
 * Wraps the appraisal service in a cold Flow: each collection makes one request and emits that
 * page's data once, or fails with a RuntimeException.
 */
package comment.data

import appraisal.AppraisalApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentRespData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CommentRepository {
    private val api: AppraisalApi by lazy { createApi() }

    fun fetchExpertAppraisals(oneId: String, page: Int, pageSize: Int) : Flow<ShortPlayCommentRespData> = flow {
        val response = api.expertAppraisalList(oneId, page, pageSize)
        // Any code other than 200 ends the flow, with the server's msg as the exception message.
        if (response.code != 200) throw RuntimeException(response.msg)

        emit(response.data ?: throw RuntimeException("no data"))
    }

    private fun createApi(): AppraisalApi {
        return RetrofitClient.retrofit.create(AppraisalApi::class.java)
    }
}
