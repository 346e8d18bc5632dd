/*
 * Performs the full danmaku reset on each Unit event: every slot loses its item and visibility,
 * each lane is reset and synced to the clock, the timestamp returns to that clock, the counter
 * goes to zero and the list is emptied.
 */
package danmaku.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

class SessionResetCollector(
    private val laneStates: List<List<DanmakuItemState>>,
    private val lanes: List<DanmakuLane>,
    private val clock: Long,
    private val danmakuItems: SnapshotStateList<DanmakuItem>,
    private val timestampState: MutableState<Long>,
    private val counterState: MutableIntState
) : FlowCollector<Unit> {
    /**
     * The clock is captured at construction, so every event resets to that same value.
     */
    override suspend fun emit(value: Unit) {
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
    }
}
