/*
 * Retrofit service that posts uninstall feedback as the request body and suspends until a
 * string-wrapped response returns.
 */
package app.api

import com.torrerex.storyline.base_data.account.entity.UnInstallFeedback
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface UninstallFeedbackApi {
    @POST("drama/uninstallFeedback/add")
    suspend fun uninstall(@Body feedback: UnInstallFeedback): ApiResponse<String>
}
