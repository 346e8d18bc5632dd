/*
 * Retrofit interface with three suspend POST calls. Each sends a TaskRequest body to a path
 * relative to the base URL and returns an ApiResponse.
 */
package task.api

import com.torrerex.storyline.base_data.main.entity.FestivalTaskReqData
import com.torrerex.storyline.base_data.main.entity.TaskRequest
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface TaskService {


    /** 任务 */
    @POST("drama/task/login")
    suspend fun taskLogin(@Body req: TaskRequest): ApiResponse<Int>

    @POST("drama/task/watch")
    suspend fun taskWatch(@Body req: TaskRequest): ApiResponse<Int>

    /**
     * Unlike the other two calls, this one returns FestivalTaskReqData instead of an Int.
     */
    @POST("drama/new/user/task/watch")
    suspend fun newUserTaskWatch(@Body req: TaskRequest): ApiResponse<FestivalTaskReqData>

}
