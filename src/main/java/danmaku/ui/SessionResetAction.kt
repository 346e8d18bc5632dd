/*
 * Clears all lane slots, rewinds every lane to the clock, resets the timestamp and counter, and
 * empties the item list once on start. Because collect suspends, invoke returns only when the
 * reset flow ends or the coroutine is cancelled.
 */
package danmaku.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel

class SessionResetAction(
    private val laneStates: List<List<DanmakuItemState>>,
    private val lanes: List<DanmakuLane>,
    private val clock: Long,
    private val danmakuItems: SnapshotStateList<DanmakuItem>,
    private val model: DanmakuViewModel,
    private val timestampState: MutableState<Long>,
    private val counterState: MutableIntState
) {
    suspend operator fun invoke() {
        laneStates.forEach { lane ->
            lane.forEach {
                it.danmakuItem = null
                it.isVisible = false
            }
        }
        lanes.forEach { lane ->
            lane.resetTo(clock)
            lane.syncTo(clock)
        }
        timestampState.value = clock
        counterState.intValue = 0
        danmakuItems.clear()
        // Repeats the same reset on every session reset event
        model.sessionResetFlow.collect(
            SessionResetCollector(laneStates, lanes, clock, danmakuItems, timestampState, counterState)
        )
    }
}
