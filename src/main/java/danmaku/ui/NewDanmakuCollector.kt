/*
 * Appends every emitted danmaku to the end of the snapshot list, so Compose readers of the list
 * see each addition.
 */
package danmaku.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

class NewDanmakuCollector(
    private val danmakuItems: SnapshotStateList<DanmakuItem>
) : FlowCollector<DanmakuItem> {
    override suspend fun emit(value: DanmakuItem) {
        danmakuItems.add(value)
    }
}
