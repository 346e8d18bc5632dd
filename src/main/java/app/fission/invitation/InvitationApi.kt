package app.fission.invitation

import androidx.annotation.Keep
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardRequest
import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardResult
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The invitation calls of the fission activity, under its "drama/activity/fission/" prefix: the
 * copied invitation text is checked, each step of the dialog is counted, and a logged-in invitee
 * redeems the code.
 */
interface InvitationApi {
    /**
     * Paths are relative, so they resolve against the Retrofit base URL.
     */
    @POST("drama/activity/fission/clipboard/check")
    suspend fun checkClipboard(@Body body: CheckClipboardRequest): ApiResponse<CheckClipboardResult?>

    @POST("drama/activity/fission/count")
    suspend fun incrementCount(@Body body: IncrementCountRequest): ApiResponse<Any?>

    @POST("drama/activity/fission/redeem")
    suspend fun redeemInvite(@Body body: RedeemInviteRequest): ApiResponse<Any?>
}

/** The dialog step counted: show, confirm, cancel or login. */
@Keep
data class IncrementCountRequest(val action: String)

@Keep
data class RedeemInviteRequest(val inviteCode: String, val inviteeId: String)
