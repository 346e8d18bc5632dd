/*
 * Declares two Retrofit POST endpoints for comments. Each is a suspend function, so callers must
 * call it from a coroutine. Each sends its request object as the body and gets the result back
 * inside an ApiResponse wrapper.
 */
package com.torrerex.storyline.biz_mainpage.trending.api

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.video.entity.AddCommentRequestData
import com.torrerex.storyline.base_data.video.entity.CommentDataEntity
import com.torrerex.storyline.base_data.video.entity.CommentRequestData

import retrofit2.http.Body
import retrofit2.http.POST

interface CommentApiService {
    /**
     * 获取评论列表
     */
    @POST("drama/comment/list")
    suspend fun comment(
        @Body requestBody: CommentRequestData
    ): ApiResponse<CommentDataEntity>

    /**
     * 添加评论
     */
    @POST("drama/comment/add")
    suspend fun addComment(
        @Body requestBody: AddCommentRequestData
    ): ApiResponse<String>
}
