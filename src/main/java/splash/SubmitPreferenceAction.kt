/*
 * Handles the submit click of the interest-guide popup. The selected tag and every userInfoList
 * entry are each logged as a preference and gathered into beans with value 1, which are uploaded
 * off the caller's thread. Then the preference flag and both preference timestamps are set and
 * onDone runs.
 */
package splash

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel
import kotlinx.coroutines.runBlocking

class SubmitPreferenceAction(
    private val userInfoList: SnapshotStateList<String>,
    private val onDone: () -> Unit,
    private val selectedTag: MutableState<String?>
) {

    suspend operator fun invoke() {
        OneTrackAnalytics.track(
            "function_popup_click", mapOf(
                "popup_type" to "interest_guide",
                "click_position" to "submit",
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page")
            )
        )
        val list = arrayListOf<UserInfo.Bean>()
        selectedTag.value?.let {
            OneTrackAnalytics.track(
                "app_preference",
                mapOf("content" to it, "click_type" to "increase")
            )
            // The tag is logged even when it contains "不限", but is then left out of the upload
            // list.
            if (!it.contains("不限")) {
                list.add(UserInfo.Bean(it, 1))
            }
        }
        // List entries skip that check and are always added.
        userInfoList.forEach { it ->
            OneTrackAnalytics.track(
                "app_preference",
                mapOf("content" to it, "click_type" to "increase")
            )
            list.add(UserInfo.Bean(it, 1))
        }
        // runBlocking holds a pool thread, not the caller, so invoke returns before the upload
        // ends and the later steps don't wait on its result.
        ThreadUtils.getCachedPool().execute {
            // 在线程池中同步运行suspend函数
            runBlocking { UpdatePreferenceTypeAction(list).invoke() }
        }
        PreferenceCardViewModel.preferenceDone.value = true
        SPUtils.getInstance("preference_time")
            .put("last_preference_feature_time", Long.MAX_VALUE)
        SPUtils.getInstance("preference_time")
            .put("last_preference_recommend_time", Long.MAX_VALUE)
        onDone()
    }
}
