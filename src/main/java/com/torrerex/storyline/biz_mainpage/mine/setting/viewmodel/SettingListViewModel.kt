/*
 * Builds the settings list screen as one immutable UiState exposed through a read-only StateFlow.
 * loadData fills it from stored settings, the login state and the current cache size. Each user
 * action writes its setting where needed, then replaces only the matching fields with copy.
 * clearCache and logout run in viewModelScope and call their callbacks only after the state has
 * been updated. Until loadData runs, observers see the defaults of UiState().
 */
package com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.config.RemoteConfigManager
import app.device.AppHelper

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CacheUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SettingListViewModel : ViewModel() {
    /**
     * Every field has a default, so UiState() is the blank state the screen shows before loadData.
     */
    data class UiState(
        val isLogin: Boolean = false,
        val cacheSize: String = "",
        val updateHint: String = "",
        val showUpdateDot: Boolean = false,
        val fontSizeHint: String = "",
        val isPipMode: Boolean = false,
        val isHomeDarkMode: Boolean = false,
        val showLogoutDialog: Boolean = false,
        val isClearingCache: Boolean = false,
    )

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    fun loadData() {
        /**
         * The stored update config also serves as a marker: markUpdateRedDotSeen copies it to the
         * seen key, so the dot comes back only when the config text changes, for example from A to
         * B.
         */
        val configJson = SettingUtils.getString("update_dialog_config", "")
        val lastSeenConfig = SettingUtils.getString("update_red_dot_seen", "")
        // 有配置且与已查看的不同才显示小红点
        val showDot = configJson.isNotBlank() && configJson != lastSeenConfig

        mutableUiState.update {
            it.copy(
                isLogin = AccountManager.isLoginWithBlock(),
                cacheSize = CacheUtils.getCacheSize(Utils.getApp()),
                updateHint = if (configJson.isNotBlank()) {
                    ""
                } else {
                    // With no update config, the hint shows the installed version name instead.
                    AppUtils.getAppVersionName()
                },
                showUpdateDot = showDot,
                fontSizeHint = if (AppHelper.isEnabled()) "" else "",
                isPipMode = SettingUtils.getBoolean("", false),
                isHomeDarkMode = SettingUtils.Setting.isHomeDarkMode(),
            )
        }
    }

    fun showLogout() {
        mutableUiState.update { it.copy(showLogoutDialog = true) }
    }

    fun dismissLogout() {
        mutableUiState.update { it.copy(showLogoutDialog = false) }
    }

    fun clearCache(onCompleted: (String) -> Unit) {
        viewModelScope.launch {
            // The busy flag is raised before any work and cleared in the same update that sets the
            // new size, so the UI never shows the old size next to a finished state.
            mutableUiState.update { it.copy(isClearingCache = true) }
            val context = Utils.getApp()
            // Only the deletion runs on the IO dispatcher; the size is read afterwards, back on
            // the dispatcher of viewModelScope.
            withContext(Dispatchers.IO) {
                CacheUtils.clearCache(context)
            }
            val cacheSize = CacheUtils.getCacheSize(context)
            mutableUiState.update {
                it.copy(
                    isClearingCache = false,
                    cacheSize = cacheSize,
                )
            }
            // The callback gets the same size string just stored; if the scope is cancelled during
            // the IO step, neither the state nor the callback is updated.
            onCompleted(cacheSize)
        }
    }

    fun markUpdateRedDotSeen() {
        val configJson = SettingUtils.getString("update_dialog_config", "")
        // Only a non-blank config is recorded as seen, but the dot is hidden in the state either
        // way.
        if (configJson.isNotBlank()) {
            SettingUtils.put("update_red_dot_seen", configJson)
        }
        mutableUiState.update { it.copy(showUpdateDot = false) }
    }

    fun togglePipMode(checked: Boolean) {
        SettingUtils.put("", checked)
        mutableUiState.update { it.copy(isPipMode = checked) }
    }

    fun toggleDarkMode(checked: Boolean) {
        SettingUtils.put("is_home_dark_mode", checked)
        RemoteConfigManager.instance.refreshDarkMode()
        mutableUiState.update { it.copy(isHomeDarkMode = checked) }
    }

    fun logout(onCompleted: () -> Unit) {
        viewModelScope.launch {
            AccountManager.logout()
            // If logout throws, this line and the callback are skipped, so the login flag and
            // dialog keep their old values.
            mutableUiState.update { it.copy(isLogin = false, showLogoutDialog = false) }
            onCompleted()
        }
    }
}
