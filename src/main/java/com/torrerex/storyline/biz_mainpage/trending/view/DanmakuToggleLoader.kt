package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import danmaku.DanmakuPrefs

/**
 * 弹幕开关加载器。
 *
 * 弹幕开关开启且卡片选中（selectedState）时，从当前播放位置加载弹幕列表；
 * 弹幕开关关闭时清空显示。
 */
class DanmakuToggleLoader(
    private val owner: DetailViewHolder,
    private val model: DanmakuViewModel,
) {
    fun load() {
        // Loading needs both flags, but clearing depends only on the switch, so turning it off
        // clears even outside clear mode. With no player, loading starts at 0.
        if (DanmakuPrefs.getSwitchState().value && owner.selectedState.value) {
            val currentPosition = owner.currentPlayer?.currentPosition ?: 0L
            model.loadDanmakuList(currentPosition, true)
        }
        if (!DanmakuPrefs.getSwitchState().value) {
            model.clearShowDanmakuList()
        }
    }
}
