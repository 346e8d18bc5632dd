package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import danmaku.DanmakuPrefs

/**
 * 弹幕开关加载器。
 *
 * 弹幕开关与 clearModeState 均开启时，从当前播放位置加载弹幕列表；
 * 弹幕开关关闭时清空显示。
 */
class DanmakuToggleLoader(
    private val owner: IconDrawables,
    private val model: DanmakuViewModel,
) {
    fun load() {
        // Loading needs both flags, but clearing depends only on the switch, so turning it off
        // clears even outside clear mode. With no player, loading starts at 0.
        if (DanmakuPrefs.switchState.value && owner.clearModeState.value) {
            val currentPosition = owner.currentPlayer?.currentPosition ?: 0L
            model.loadDanmakuList(currentPosition, true)
        }
        if (!DanmakuPrefs.switchState.value) {
            model.clearShowDanmakuList()
        }
    }
}
