/*
 * Declares the Retrofit suspend endpoints for episode comments: paged lists, an episode's hot
 * comment, topic votes, posting, fetching replies, and the like, downvote, report, delete and
 * featured actions. Only getHotComment is a GET, sending the episode id as a query parameter, and
 * every other method POSTs its request object as the body. The five action calls type their data
 * as String?, while the reads return their own response entities.
 */
package app.api.drama

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.video.entity.AddCommentRequestData
import com.torrerex.storyline.base_data.video.entity.CommentAddData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRequestData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRespData
import com.torrerex.storyline.base_data.video.entity.CommentRequestDataV2
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import com.torrerex.storyline.base_data.video.entity.DelCommentRequestData
import com.torrerex.storyline.base_data.video.entity.DislikeCommentRequestData
import com.torrerex.storyline.base_data.video.entity.FeaturedCommentRequestData
import com.torrerex.storyline.base_data.video.entity.HotComment
import com.torrerex.storyline.base_data.video.entity.ReportCommentRequestData
import com.torrerex.storyline.base_data.video.entity.SupportCommentRequestData
import com.torrerex.storyline.base_data.video.entity.TopicVoteRequestData

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Top-level comments and replies are loaded by different calls with separate request and response
 * types, and topicVote returns the same HotComment type as getHotComment, so its result can be
 * handled by the same code.
 */
interface VoteApi {
    /* 获取评论列表*/
    @POST("drama/comment/list")
    suspend fun getComments(@Body requestBody: CommentRequestDataV2): ApiResponse<CommentRespData?>

    /*获取热门评论*/
    @GET("drama/comment/getHotComment")
    suspend fun getHotComment(@Query("episodeId") episodeId: String): ApiResponse<HotComment?>

    /*评论话题投票*/
    @POST("drama/comment/topicVote")
    suspend fun topicVote(@Body requestBody: TopicVoteRequestData): ApiResponse<HotComment?>

    /*短剧-发布评论*/
    @POST("drama/comment/add/v2")
    suspend fun addComment(@Body requestBody: AddCommentRequestData): ApiResponse<CommentAddData?>

    /*短剧-评论回复获取*/
    @POST("drama/comment/replies")
    suspend fun getReplyComments(@Body requestBody: CommentReplayRequestData): ApiResponse<CommentReplayRespData?>

    /**
     * 上传评论点赞数据
     */
    @POST("drama/comment/support")
    suspend fun support(@Body requestBody: SupportCommentRequestData): ApiResponse<String?>

    /**
     * 上传评论点踩数据
     */
    @POST("drama/comment/downvote")
    suspend fun dislike(@Body requestBody: DislikeCommentRequestData): ApiResponse<String?>

    /**
     * 评论举报
     */
    @POST("drama/comment/report")
    suspend fun report(@Body requestBody: ReportCommentRequestData): ApiResponse<String?>

    /**
     * 删除评论
     */
    @POST("drama/comment/del")
    suspend fun deleteComment(@Body requestBody: DelCommentRequestData): ApiResponse<String?>

    /**
     * 页面评论精选
     */
    @POST("drama/comment/featured")
    suspend fun featured(@Body requestBody: FeaturedCommentRequestData): ApiResponse<String?>
}
