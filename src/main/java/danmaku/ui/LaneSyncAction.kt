/*
 * Moves the index stored in the state to a new value, emptying every lane slot in between and
 * resetting those lanes to the clock.
 */
package danmaku.ui

import androidx.compose.runtime.MutableIntState

class LaneSyncAction(
    private val index: Int,
    private val laneStates: List<List<DanmakuItemState>>,
    private val lanes: List<DanmakuLane>,
    private val clock: Long,
    private val state: MutableIntState
) {
    suspend operator fun invoke() {
        if (index != state.intValue) {
            // Clears and resets every lane between the previous and the new index
            val start = minOf(index, state.intValue)
            val end = maxOf(index, state.intValue)
            // The end is excluded, so moving from 2 to 5 clears lanes 2, 3 and 4, and moving from
            // 5 to 2 clears the same lanes.
            for (i in start until end) {
                laneStates[i].forEach {
                    it.danmakuItem = null
                    it.isVisible = false
                }
                lanes[i].resetTo(clock)
                lanes[i].syncTo(clock)
            }
            state.intValue = index
        }
    }
}
