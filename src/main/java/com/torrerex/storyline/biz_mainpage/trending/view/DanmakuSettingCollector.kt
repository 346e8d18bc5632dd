package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import com.torrerex.dependencies.utils.SettingUtils
import danmaku.DanmakuPrefs
import kotlinx.coroutines.flow.FlowCollector

/**
 * Follows the danmaku switch on the play screen's controls: with danmaku off the input entry hides
 * (the turn-off toast points to the long press instead); with it on, the controller's own rule
 * (enabled, eligible user, no teenager mode) decides again.
 */
class DanmakuSettingCollector(private val view: PlayDetailControllerView) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Shown only when this value and the global flag are both true and teenager mode is off;
        // it sets a view, so collect on the main thread.
        view.binding.btnDanmakuInput.visibility =
            if (!value || !DanmakuPrefs.isDanmakuEnabled ||
                SettingUtils.Setting.isTeenagerMode()
            ) View.GONE else View.VISIBLE
    }
}
