/*
 * Wraps the comment API in cold flows, so each collection of a returned flow makes its own network
 * call and nothing is sent before a collector starts. Listing emits the response payload only on
 * code 200 with non-null data. Posting writes the user id into the request object and emits the
 * response code as text, whatever the code is.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.AddCommentRequestData
import com.torrerex.storyline.base_data.video.entity.CommentDataEntity
import com.torrerex.storyline.base_data.video.entity.CommentRequestData
import com.torrerex.storyline.biz_mainpage.trending.api.CommentApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CommentRepository {

    /**
     * Created from the shared Retrofit instance on first use and reused for every later call.
     */
    internal val mApi : CommentApiService by lazy {
        RetrofitClient.retrofit.create(CommentApiService::class.java)
    }

    fun requestCommentList(
        shortPlayId: String,
        episodeId: String,
        page: Int,
        pageSize: Int,
    ): Flow<CommentDataEntity> =  flow {
        val uid = 123456789L
        Log.d("TAG", "requestCommentList: zaqLog, uid = $uid")
        val result = mApi.comment(CommentRequestData(shortPlayId, episodeId, uid, page, pageSize))
        Log.d("CommentRepository", "requestCommentList: zaqLog, result = $result")
        // Any other code, or a 200 with null data, ends the flow without emitting, so collectors
        // get neither an item nor an error.
        if (result.code == 200) {
            result.data?.let { emit(it) } 
        }
    }

    fun addComment(data: AddCommentRequestData) : Flow<String> =  flow {
        val uid = 123456789L
        // This mutates the caller's object, so the new id stays visible to the caller after the
        // call.
        data.userId = uid
        val result = mApi.addComment(data)
        Log.d("TAG", "addComment: zaqLog, result = $result")
        // Emitted before the success check, so a collector gets "500" just as it gets "200" and
        // must check the code itself.
        emit(result.code.toString())
        if (result.code == 200) {
            Log.d("CommentRepository", "addComment: success")
        } 
    }
}
