/*
 * Wraps a Retrofit VoteApi service in cold Flows for posting, replying to, deleting, reporting,
 * featuring and voting on comments, and for loading pages of comments, replies and hot comments.
 * No request is sent until a flow is collected. Each flow emits the payload or server message when
 * the response code is 200, and otherwise fails with an IllegalStateException carrying the server
 * message. The loaders give every returned comment and reply fresh Compose state holders seeded
 * from the server fields, so the UI can update likes, dislikes and expansion locally. Several
 * operations are built from flow objects that take this repository as an argument, so they can
 * reach api.
 */
package app.comment

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.api.drama.VoteApi
import app.device.AppHelper
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.AddCommentRequestData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRequestData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRespData
import com.torrerex.storyline.base_data.video.entity.CommentRequestDataV2
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import com.torrerex.storyline.base_data.video.entity.DislikeCommentRequestData
import com.torrerex.storyline.base_data.video.entity.HotComment
import com.torrerex.storyline.base_data.video.entity.SupportCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.torrerex.storyline.base_data.video.entity.CommentAddData

class CommentRepository {
    /**
     * The proxy is created on first use. Its internal visibility lets same-module types that
     * receive this repository, such as AddCommentFlow, make their own calls through it.
     */
    internal val api: VoteApi by lazy { RetrofitClient.retrofit.create(VoteApi::class.java) }

    fun postComment(
        oneId: String,
        episodeId: String,
        parentId: String?,
        content: String,
        episodeUrl: String,
        episodeTitle: String,
        picList: List<String>,
        emojiList: List<String>
    ): Flow<String> = flow {
        // The null arguments leave those request fields unset, so the arguments must stay in the
        // exact order of the AddCommentRequestData constructor.
        val mPost = AddCommentRequestData(
            oneId, episodeId, parentId, content, null, null, null, episodeUrl, episodeTitle, null, picList, emojiList
        )
        val response = api.addComment(mPost)
        if (response.code == 200) {
            // Only the server message is emitted here, while sendComment emits a CommentAddData.
            emit(response.msg)
        } else {
            throw IllegalStateException(response.msg)
        }
    }

    /**
     * Posts a comment, or a reply when reviewId is set; emits the new comment's id and the sign-in
     * flag.
     */
    fun sendComment(
        oneId: String,
        episodeId: String,
        reviewId: String?,
        content: String,
        episodeUrl: String,
        episodeTitle: String,
        picList: List<String>,
        emojiList: List<String>
    ): Flow<CommentAddData> =
        flow(AddCommentFlow(oneId, episodeId, reviewId, content, episodeUrl, episodeTitle, picList, emojiList, this))

    fun submitTopicVote(oneId: String, episodeId: String, topicId: Int, choice: Int): Flow<Boolean> =
        flow(VoteTopicCollector(oneId, episodeId, topicId, choice, this))

    /**
     * Only deleteComment, commentList and getHotComment move their upstream work to
     * Dispatchers.IO. The other flows run in the collector's context.
     */
    fun deleteComment(episodeId: String, reviewId: String): Flow<String> =
        flow(DelCommentFlow(reviewId, episodeId, this)).flowOn(Dispatchers.IO)

    fun reportComment(episodeId: String, reviewId: String, reason: String): Flow<String> =
        flow(ReportCommentFlow(reviewId, episodeId, reason, this))

    fun featuredComment(episodeId: String, reviewId: String, featured: Boolean, position: Long): Flow<Boolean> =
        flow(FeaturedCommentFlow(episodeId, reviewId, featured, position, this))

    /** The page around [reviewId] (the newest page when it is null). */
    fun getCommentList(oneId: String, episodeId: String, reviewId: String?, pageSize: Int): Flow<CommentRespData> =
        commentList(oneId, episodeId, pageSize, anchorId = reviewId)

    /** Older comments than [cursor], the oldest id of the page before. */
    fun getNextCommentList(
        oneId: String,
        episodeId: String,
        reviewId: String?,
        pageSize: Int,
        cursor: String?
    ): Flow<CommentRespData> = commentList(oneId, episodeId, pageSize, beforeId = cursor, anchorId = reviewId)

    /** Newer comments than [cursor], the latest id of the page after. */
    fun getPreviousCommentList(oneId: String, episodeId: String, pageSize: Int, cursor: String?): Flow<CommentRespData> =
        commentList(oneId, episodeId, pageSize, afterId = cursor)

    /**
     * Each public loader sets just the cursor fields it needs. For example, getNextCommentList(…,
     * reviewId = "r1", cursor = "c9") sends beforeId "c9", afterId null and anchorId "r1".
     */
    private fun commentList(
        oneId: String,
        episodeId: String,
        pageSize: Int,
        beforeId: String? = null,
        afterId: String? = null,
        anchorId: String? = null
    ): Flow<CommentRespData> = flow {
        // Guests are queried with user id 0
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val resp = api.getComments(
            CommentRequestDataV2(oneId, episodeId, userId, pageSize, beforeId, afterId, anchorId)
        )
        // A non-200 code and a null data field both end the flow with an exception, so nothing is
        // emitted in either case.
        if (resp.code != 200) throw IllegalStateException(resp.msg)
        val data = resp.data ?: throw IllegalStateException("no data")
        (data.allComments.orEmpty() + data.hot.orEmpty()).forEach {
            // Top-level and hot comments both get holders here, and only top-level comments get
            // countState and featuredState. Their nested replies get isLoading instead.
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.dislikeState = mutableStateOf(it.disliked)
            it.isExpand = mutableStateOf(false)
            it.countState = mutableIntStateOf(it.count)
            it.featuredState = mutableStateOf(it.featured)
            it.reply?.forEach { r ->
                r.supportState = mutableStateOf(r.support)
                r.supportNumState = mutableIntStateOf(r.supportNum)
                r.dislikeState = mutableStateOf(r.disliked)
                r.isExpand = mutableStateOf(false)
                r.isLoading = mutableStateOf(false)
            }
        }
        // isHot is set only on items from the hot list, after the state holders are created. Items
        // in allComments keep whatever value they were deserialized with.
        data.hot?.forEach { it.isHot = true }
        emit(data)
    }.flowOn(Dispatchers.IO)

    fun getReplyList(
        oneId: String,
        episodeId: String,
        reviewId: String,
        page: Int,
        pageSize: Int
    ): Flow<CommentReplayRespData> = flow {
        // As in commentList, a guest with no user info is queried with user id 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val resp = api.getReplyComments(
            CommentReplayRequestData(oneId, episodeId, reviewId, userId, page, pageSize)
        )
        if (resp.code != 200) throw IllegalStateException(resp.msg)
        val data = resp.data ?: throw IllegalStateException("no data")
        // Replies get the same holders as the nested replies in commentList, without countState or
        // featuredState.
        data.replies?.forEach {
            it.supportState = mutableStateOf(it.support)
            it.supportNumState = mutableIntStateOf(it.supportNum)
            it.dislikeState = mutableStateOf(it.disliked)
            it.isExpand = mutableStateOf(false)
            it.isLoading = mutableStateOf(false)
        }
        // This flow has no flowOn, unlike commentList, so the request runs in the collector's
        // context.
        emit(data)
    }

    /**
     * The caller builds the request body itself, and only the server message is emitted on
     * success.
     */
    fun supportComment(data: SupportCommentRequestData): Flow<String> = flow {
        val response = api.support(data)
        if (response.code == 200) {
            emit(response.msg)
        } else {
            throw IllegalStateException(response.msg)
        }
    }

    fun dislikeComment(data: DislikeCommentRequestData): Flow<String> = flow {
        val response = api.dislike(data)
        if (response.code == 200) {
            emit(response.msg)
        } else {
            throw IllegalStateException(response.msg)
        }
    }

    fun getHotComment(episodeId: String): Flow<HotComment> =
        flow {
            val resp = api.getHotComment(episodeId)
            if (resp.code == 200) {
                val data = resp.data
                emit(data ?: throw IllegalStateException("no data"))
            } else {
                // The failing code is passed to AppHelper.waitForRateLimit before the flow fails.
                // This is the only method here that does so.
                AppHelper.waitForRateLimit(resp.code)
                throw IllegalStateException(resp.msg)
            }
        }.flowOn(Dispatchers.IO)
}
