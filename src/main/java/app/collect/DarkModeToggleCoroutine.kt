/*
 * Applies a home dark-mode choice after a 225 ms pause. It saves the choice to local settings and
 * refreshes the remote config. It then syncs the Compose state and view model from that config and
 * clears the launch flag.
 */
package app.collect

import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.config.RemoteConfigManager

class DarkModeToggleCoroutine(
    private val isDark: Boolean,
    private val mainViewModel: MainViewModel,
    private val darkModeLocal: MutableState<Boolean>,
    private val launchState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The finally block also runs if the coroutine is cancelled during the delay. The UI then
        // takes the config's current value, and launchState is still reset.
        try {
            delay(225)

            // 保存到本地设置
            SettingUtils.put("is_home_dark_mode", isDark)

            RemoteConfigManager.refreshDarkMode()

        } finally {
            // 同步最终UI状态
            darkModeLocal.value = RemoteConfigManager.isHomeDarkMode

            // 更新ViewModel
            mainViewModel.mineDisplayDarkMode = RemoteConfigManager.isHomeDarkMode
            launchState.value = false
        }
    }
}
