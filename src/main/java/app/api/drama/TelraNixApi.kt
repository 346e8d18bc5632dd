/*
 * Two Retrofit suspend POST calls for a vote activity: one submits a vote and returns
 * TelraNixActivityResp, and the other fetches the activity's vote status with its own request and
 * response types.
 */
package app.api.drama

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.video.entity.TelraNixActivityReqData
import com.torrerex.storyline.base_data.video.entity.TelraNixActivityResp
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusReqData
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusResp

import retrofit2.http.Body
import retrofit2.http.POST

interface TelraNixApi {
    @POST("drama/activity/fission/vote")
    suspend fun requestTelraNixVote(@Body req: TelraNixActivityReqData): ApiResponse<TelraNixActivityResp?>

    @POST("drama/activity/fission/vote-status")
    suspend fun requestTelraNixActivityStatus(@Body req: TelraNixStatusReqData): ApiResponse<TelraNixStatusResp?>
}
