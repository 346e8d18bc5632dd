/*
 * Declares the Retrofit suspend endpoints for expressions: listing them, deleting one, adding one,
 * getting an upload URI and checking whether one exists. Each call posts a request object as the
 * JSON body and returns ApiResponse wrapping the payload.
 */
package app.emoji

import com.torrerex.storyline.base_data.main.entity.ExpressionAddReq
import com.torrerex.storyline.base_data.main.entity.ExpressionDelReq
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import com.torrerex.storyline.base_data.main.entity.ExpressionExitReq
import com.torrerex.storyline.base_data.main.entity.ExpressionListReq
import com.torrerex.storyline.base_data.main.entity.ReqGetUpload
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ExpressionApi {

    @POST("drama/emoji/list")
    suspend fun getExpressionList(
        @Body req: ExpressionListReq
    ): ApiResponse<List<ExpressionEntity>>

    @POST("drama/emoji/delete")
    suspend fun deleteExpression(@Body req: ExpressionDelReq): ApiResponse<String>

    @POST("drama/emoji/add")
    suspend fun addExpression(
        @Body requestBody: ExpressionAddReq
    ) : ApiResponse<ExpressionEntity>


    /**
     * The upload URI comes back as a plain String inside ApiResponse.
     */
    @POST("drama/emoji/getUploadURI")
    suspend fun getUpload(@Body data:ReqGetUpload) : ApiResponse<String>

    /**
     * The existence check returns its answer as a Boolean inside ApiResponse.
     */
    @POST("drama/emoji/isExist")
    suspend fun isExit(@Body requestBody:ExpressionExitReq) : ApiResponse<Boolean>
}
