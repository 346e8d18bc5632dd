/*
 * Runs as a suspend action that updates the new-drama launcher badge from IndexData for
 * low-activity users. It does so only when the stored "new_drama_count_day" differs from today's
 * day of year.
 */
package app.config

import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.IndexData
import com.torrerex.storyline.biz_mainpage.main.common.ui.LauncherBadge

import kotlinx.coroutines.CoroutineScope

import java.util.Calendar

internal class NewDramaBadgeUpdater(private val data: IndexData) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Day of year runs from 1 to 366, while the default of -1 never matches, so an unset day
        // always passes the check.
        val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (SettingUtils.getInt("new_drama_count_day", -1) != dayOfYear) {
            if (UserActivityTracker.isLowActivity()) {
                if ((data.newDramaCount ?: 0) > 0) {
                    // The badge shows at most 99
                    SettingUtils.put(
                        "new_drama_count",
                        (data.newDramaCount ?: 0).coerceIn(0, 99)
                    )
                    // The value is read back after clamping, so a server count of 150 gives 99
                    // here.
                    RemoteConfigManager.newDramaCount = SettingUtils.getInt("new_drama_count", data.newDramaCount ?: 0)
                } else {
                    // When the server sends zero or null, the previously stored count is reused,
                    // or 0 if none was stored.
                    RemoteConfigManager.newDramaCount = SettingUtils.getInt("new_drama_count", 0)
                }
                // Only a positive count shows the badge; nothing here hides an existing one.
                if (RemoteConfigManager.newDramaCount > 0) {
                    LauncherBadge.showBadge(Utils.getApp(), RemoteConfigManager.newDramaCount)
                }
            }
        }
    }
}
