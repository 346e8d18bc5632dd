/*
 * Wraps each comment request in a cold Kotlin flow, so nothing is sent until a collector starts,
 * and each new collection repeats the call. The load calls read the current user id and send the
 * request through a lazily built API. A non-200 code or a missing body becomes an
 * IllegalStateException. Otherwise they wrap plain fields of each comment and reply in Compose
 * state holders before emitting. Creating, deleting, reporting and featuring comments hand their
 * arguments and this repository to separate flow-body objects, which reach the API through the
 * internal api property.
 */
package app.selritro

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.SelriTroReplayRequestData
import com.torrerex.storyline.base_data.video.entity.SelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.SupportSelriTroRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import app.review.SelriTroApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The only field is the lazily created API, which is shared by every flow this instance returns.
 */
class SelriTroRepository {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first collections still end up with
     * one API object for this repository.
     */
    private val apiLazy = lazy { createApi() }

    /**
     * Arguments go to the flow body in its constructor's order (quoteId before picList), which
     * differs from this method's parameter order.
     */
    fun createComment(
        oneId: String,
        content: String,
        picList: List<String>,
        isQuote: Int,
        quoteId: String?,
    ) = flow(AddReviewFlow(oneId, content, quoteId, picList, isQuote,this))

    fun deleteReview(
        oneId:String,
        reviewId: String,
    ) = flow(DeleteReviewFlow(reviewId,oneId,this))

    fun reportReview(
        oneId:String,
        reviewId: String,
        reasons:String
    ) = flow(ReportReviewFlow(oneId,reviewId,reasons,this))

    fun loadComments(
        oneId: String,
        page: Int,
        lastCommentId: String? = null,
        sortKey:String? = null
    ) = flow {
        // With no user info available, the request is sent with userId 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val resp = api.getComments(SelriTroRequestData(oneId, userId, page, sortKey, anchorId = lastCommentId))
        // Any code other than 200 fails the flow with the server's message, so collectors must
        // catch errors themselves.
        if (resp.code != 200) {
            throw IllegalStateException(resp.msg.toString())
        }
        // A 200 response with a null body is also treated as a failure.
        val data = resp.data ?: throw IllegalStateException("no data")
        // Each comment gets fresh state holders seeded from its current values, so the UI can
        // change support, count or expansion in place and recompose. isExpand always starts false,
        // whatever the server sent.
        data.allComments?.forEach {
            it.countState = mutableIntStateOf(it.count)
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.isExpand = mutableStateOf(false)
            it.featuredState = mutableStateOf(it.featured)
            it.reply?.forEach { reply ->
                reply.supportState = mutableStateOf(reply.support)
                reply.supportNumState = mutableIntStateOf(reply.supportNum)
                reply.isExpand = mutableStateOf(false)
                reply.isLoading = mutableStateOf(false)
            }
        }
        // Hot comments get the same state setup as the main list.
        data.hot?.forEach {
            it.countState = mutableIntStateOf(it.count)
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.featuredState = mutableStateOf(it.featured)
            it.isExpand = mutableStateOf(false)
            it.reply?.forEach { reply ->
                reply.supportState = mutableStateOf(reply.support)
                reply.supportNumState = mutableIntStateOf(reply.supportNum)
                reply.isExpand = mutableStateOf(false)
                reply.isLoading = mutableStateOf(false)
            }
            // isHot is set only on hot-list entries; allComments entries keep the value they
            // arrived with.
            it.isHot = true
        }
        emit(data)
    }

    /**
     * Applies the same checks and state setup as loadComments, but sortKey is always null and
     * lastCommentId has no default.
     */
    fun loadCommentsByTime(
        oneId: String,
        page: Int,
        lastCommentId: String?,
    ) = flow {
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        // the id goes into the request's fifth field here, not the one used by loadComments
        val resp = api.getComments(SelriTroRequestData(oneId, userId, page, null, lastCommentId))
        if (resp.code != 200) {
            throw IllegalStateException(resp.msg.toString())
        }
        val data = resp.data ?: throw IllegalStateException("no data")
        data.allComments?.forEach {
            it.countState = mutableIntStateOf(it.count)
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.isExpand = mutableStateOf(false)
            it.featuredState = mutableStateOf(it.featured)
            it.reply?.forEach { reply ->
                reply.supportState = mutableStateOf(reply.support)
                reply.supportNumState = mutableIntStateOf(reply.supportNum)
                reply.isExpand = mutableStateOf(false)
                reply.isLoading = mutableStateOf(false)
            }
        }
        data.hot?.forEach {
            it.countState = mutableIntStateOf(it.count)
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.featuredState = mutableStateOf(it.featured)
            it.isExpand = mutableStateOf(false)
            it.reply?.forEach { reply ->
                reply.supportState = mutableStateOf(reply.support)
                reply.supportNumState = mutableIntStateOf(reply.supportNum)
                reply.isExpand = mutableStateOf(false)
                reply.isLoading = mutableStateOf(false)
            }
            it.isHot = true
        }
        emit(data)
    }

    fun loadReplies(
        oneId: String,
        reviewId: String,
        page: Int,
        pageSize: Int
    ) = flow {
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val resp = api.getReplyComments(
            SelriTroReplayRequestData(
                oneId,
                reviewId,
                userId,
                page,
                pageSize
            )
        )
        if (resp.code != 200) {
            throw IllegalStateException(resp.msg.toString())
        }
        val data = resp.data ?: throw IllegalStateException("no data")
        // Replies get the same holders as the nested replies in loadComments; they get no
        // countState or featuredState.
        data.replies?.forEach {
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.isExpand = mutableStateOf(false)
            it.isLoading = mutableStateOf(false)
        }
        // A missing replies list emits an empty list instead of failing, so the flow still
        // completes normally.
        emit(data.replies ?: emptyList())
    }

    fun supportReview(
        data: SupportSelriTroRequestData
    ) = flow {
        val resp = api.support(data)
        if (resp.code != 200) {
            throw IllegalStateException(resp.msg.toString())
        }
        // Only the server's message is emitted; any response data is dropped.
        emit(resp.msg)
    }

    /**
     * Only this flow is moved to Dispatchers.IO. The others run in the collector's context unless
     * the caller applies flowOn.
     */
    fun likeReview(
        oneId:String,
        reviewId: String,
        isAddLike: Boolean,
        levelOneParent: Long
    ) = flow(FeatureCommentFlow(oneId, reviewId, isAddLike, levelOneParent, this)).flowOn(Dispatchers.IO)

    /**
     * Internal, so the flow-body objects can reach the API; the first access runs createApi.
     */
    internal val api: SelriTroApi get() = apiLazy.value

    companion object {
        /**
         * Each call builds a new Retrofit proxy from the shared client, so the repository keeps
         * one in apiLazy.
         */
        fun createApi(): SelriTroApi {
            return RetrofitClient.retrofit.create(SelriTroApi::class.java)
        }
    }
}
