/*
 * Polls the owner's current player every 100ms while the card is selected and copies its position,
 * playing flag and duration into shared Compose state. It also requests danmaku for fixed-length
 * time intervals. It remembers the highest interval already requested, so normal playback asks for
 * each interval once. Backward seeks of more than a second, and forward jumps into a later
 * interval, reload at the playing position. The interval two seconds ahead is preloaded. The
 * tracking locals start fresh on each run call.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import danmaku.DanmakuPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 弹幕同步循环，卡片选中（selectedState 为 true）期间每 100ms 与播放位置对齐。
 *
 * 维护 currentPosition（当前位置）、isPlaying（是否播放中）、
 * duration（视频时长），并按弹幕区间预加载弹幕。
 */
class DanmakuSyncLoop(
    private val owner: DetailViewHolder,
    private val model: DanmakuViewModel,
    private val positionState: MutableLongState,
    private val playingState: MutableState<Boolean>,
    private val durationState: MutableLongState,
) {
    /**
     * Stops once the scope is cancelled or the card is unselected; a tick with no player still waits
     * 100ms.
     */
    suspend fun run(scope: CoroutineScope) {
        // These locals delegate to the shared state objects, so each assignment below is published
        // straight to its observers.
        var currentPosition by positionState
        var isPlaying by playingState
        var duration by durationState
        // -1 means nothing seen yet; lastPos holds the previous tick's position and
        // lastTriggeredInterval the highest interval already requested.
        var lastPos = -1L
        var lastTriggeredInterval = -1L
        // Lead time for preloading: the interval is taken from the position plus 2000ms, so the
        // next interval is requested before playback reaches it.
        val adjustmentMs = 2000L

        while (scope.isActive && owner.selectedState.value) {
            owner.currentPlayer?.let { player ->
                val pos = player.currentPosition
                // 判断是否开启弹幕
                if (DanmakuPrefs.getSwitchState().value) {
                    // With a gap of zero or less nothing loads, but lastPos still advances.
                    val interval = model.DANMAKU_GAP
                    if (interval > 0) {
                        val adjustedPosition = (pos + adjustmentMs).coerceAtLeast(0L)
                        // Example with a gap of 10000: pos 8500 gives an adjusted 10500 and
                        // currentInterval 1, while playback is still in interval 0.
                        val currentInterval = adjustedPosition / interval

                        // A backward jump of more than 1000ms, such as 30000 to 5000, reloads at
                        // the new position. It moves the tracker to the preload interval, which
                        // may be lower than before, so later intervals are requested again.
                        when {
                            // 1. Seek 行为检测
                            lastPos >= 0 && pos < lastPos && (lastPos - pos) > 1000 -> {
                                // 严重的 Seek（往回跳），需要重新加载目标区间，并更新追踪进度
                                model.loadDanmakuList(pos, true, false)
                                lastTriggeredInterval = currentInterval
                            }

                            // 2. 正常播放与自然加载
                            else -> {
                                // 已触发进度至少推进到当前播放位置所在区间
                                val targetInterval = pos.coerceAtLeast(0L) / interval
                                // 向前跳过已触发区间时，加载当前播放所在区间
                                if (lastTriggeredInterval >= 0 && targetInterval > lastTriggeredInterval) {
                                    // Example: tracker at 2, gap 10000, jump to 45000 gives target
                                    // 4, so the playing position is reloaded directly.
                                    model.loadDanmakuList(pos, true, false)
                                }
                                // Here the tracker never moves backwards. On the first tick it
                                // takes the playing interval without loading that interval in this
                                // branch.
                                lastTriggeredInterval = if (lastTriggeredInterval < 0) {
                                    targetInterval
                                } else {
                                    maxOf(lastTriggeredInterval, targetInterval)
                                }

                                // 只有当预加载进度落到未触发的新区间时才加载
                                if (currentInterval > lastTriggeredInterval) {
                                    // Preloading happens on the first tick or when the position
                                    // moved by less than 5000ms since the last tick; after a
                                    // bigger step the tracker stays and a later tick does the
                                    // load.
                                    if (lastPos < 0 || pos - lastPos < 5000) {
                                        // 首次初始化，或者没有发生大步跳跃，允许加载当前目标
                                        val serverTime = interval * currentInterval
                                        // serverTime is the start of the preload interval, e.g. 1
                                        // * 10000 = 10000, and it is requested without the extra
                                        // flags the other calls pass.
                                        model.loadDanmakuList(serverTime)
                                        lastTriggeredInterval = currentInterval
                                    }
                                }
                            }
                        }
                    }
                    lastPos = pos

                } else {
                    // 未开启弹幕
                    lastTriggeredInterval = -1L
                    // Because the tracker was reset just above, turning the switch back on behaves
                    // like a first tick, while seek detection still compares with the latest
                    // position.
                    lastPos = pos
                }

                // Position and playing flag are published on every tick that has a player, whether
                // or not danmaku is on.
                currentPosition = pos
                isPlaying = player.isPlaying

                // Duration is taken once, from the first positive value the player reports, and is
                // not refreshed while it is nonzero.
                if (duration == 0L && player.duration > 0L) {
                    duration = player.duration
                }
            }
            // Selection is only checked at the top of each tick, so unselecting takes effect at
            // most one delay later.
            delay(100)
        }
    }
}
