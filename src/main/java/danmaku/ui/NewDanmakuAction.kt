/*
 * Collects the view model's new-danmaku flow and appends each emitted item to the shared snapshot
 * list, suspending while collection lasts.
 */
package danmaku.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel

class NewDanmakuAction(
    private val model: DanmakuViewModel,
    private val danmakuItems: SnapshotStateList<DanmakuItem>
) {
    suspend operator fun invoke() {
        model.newDanmakuFlow.collect(NewDanmakuCollector(danmakuItems))
    }
}
