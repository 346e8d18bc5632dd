/*
 * Records two values for the element at a fixed index: its laid-out width in pixels and its
 * horizontal position within its parent. They go into two snapshot maps, so composables reading
 * those maps see the values from each layout pass.
 */
package hotlist.rankpage.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

/**
 * 布局位置记录器
 */
class LayoutPositionRecorder(
    private val widths: SnapshotStateMap<Int, Float>,
    private val index: Int,
    private val offsets: SnapshotStateMap<Int, Float>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        recordLayout(coordinates)
    }

    private fun recordLayout(coordinates: LayoutCoordinates) {
        widths[index] = coordinates.size.width.toFloat()
        val posInParent = coordinates.positionInParent()
        offsets[index] = posInParent.x
    }
}
