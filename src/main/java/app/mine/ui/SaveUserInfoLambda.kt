/*
 * Suspend block run when the personal info popup is confirmed: it logs the click, sends the name,
 * the existing userInfo text, the age and the input to AccountManager.updateUserInfo, then clears
 * the saving flag. A null result shows a failure toast, and resultState ends false on both paths.
 */
package app.mine.ui

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager

import java.util.LinkedHashMap

import kotlinx.coroutines.CoroutineScope

import app.res.Strings

class SaveUserInfoLambda(
    private val nameState: MutableState<String>,
    private val info: UserInfo?,
    private val ageState: MutableIntState,
    private val inputState: MutableState<String>,
    private val resultState: MutableState<Boolean?>,
    private val context: Context,
    private val pageMap: Map<String, Any?>?,
    private val fallbackState: MutableState<String>,
    private val savingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // pageMap may be null, and then the page value sent is null too.
        OneTrackAnalytics.track("function_popup_click", LinkedHashMap(mapOf(
            "popup_type" to "personal_info",
            "click_position" to "confirm",
            "page" to pageMap?.get("page")
        )))
        // An empty input falls back to the value kept in fallbackState
        val result = AccountManager.updateUserInfo(
            nameState.value,
            info?.userInfo ?: "",
            ageState.intValue,
            inputState.value.ifEmpty { readStringState(fallbackState) }
        )
        // Only a null result shows the failure toast.
        if (result != null) {
            resultState.value = false
        } else {
            CustomToastUtil.showTop(context, Strings.modify_failed, 0)
            resultState.value = false
        }
        // The saving flag is cleared after the update returns, whichever branch ran; an exception
        // thrown by updateUserInfo would skip this line.
        writeBooleanState(savingState, false)
    }
}
