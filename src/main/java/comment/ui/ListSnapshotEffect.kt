/*
 * Copies the list with toList, so the callback gets a list that later edits cannot change, paired
 * with isEmojiPanelOpen(flag); a null callback does nothing.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/** 将列表快照和当前状态通知上层 */
internal class ListSnapshotEffect(
    private val onChange: ((List<String>, Boolean) -> Unit)?,
    private val list: SnapshotStateList<String>,
    private val flag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onChange?.invoke(list.toList(), isEmojiPanelOpen(flag))
    }
}
