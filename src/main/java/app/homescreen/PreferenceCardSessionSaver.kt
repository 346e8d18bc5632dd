/*
 * Suspend lambda that marks the preference card as shown in this session. It also persists the
 * given time under last_preference_feature_time in the preference_time SharedPreferences store.
 */
package app.homescreen

import com.blankj.utilcode.util.SPUtils
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.CoroutineScope

class PreferenceCardSessionSaver(
    private val model: CommunityContentViewModel,
    private val time: Long,
) : suspend (CoroutineScope) -> Unit {

    suspend fun save() {
        model.showPreferenceCardInSession = true
        SPUtils.getInstance("preference_time").put("last_preference_feature_time", time)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        save()
    }
}
