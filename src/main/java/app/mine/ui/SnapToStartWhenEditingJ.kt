package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel

/**
 * Snaps [state] to [AnchorSide.Start] while the view model is in editing state.
 */
class SnapToStartWhenEditingJ(
    private val model: DownloadViewModel,
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Outside editing, nothing changes; while editing, the state jumps to Start without
        // animating.
        if (model.isEditingState) state.snapTo(AnchorSide.Start)
    }
}
