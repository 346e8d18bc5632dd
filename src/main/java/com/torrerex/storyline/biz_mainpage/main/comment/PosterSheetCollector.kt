/*
 * Opens a poster-sharing bottom sheet when the activity's sheet flag is on. The sheet content
 * comes from the first comment item and the video detail. If either of these is missing, it
 * switches the flag back off and shows nothing. Dismissing the dialog clears the flag and resets
 * the status bar, so a later emission can open a new sheet.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import postershare.CommunityPosterShareView
import app.res.Style

class PosterSheetCollector(
    val activity: ShortPlayCommentsActivity,
    val scope: CoroutineScope,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) { onVisibilityChanged(value) }

    // The emitted value is not used; the activity's own sheet state decides
    suspend fun onVisibilityChanged(visible: Boolean) {
        val state = activity.sheetVisible.value
        if (state) {
            val commentsViewModel = activity.commentsViewModel
            val itemList = commentsViewModel.stateList
            if (itemList.isNotEmpty()) {
                val shortPlayInfo = activity.commentsViewModel.stateVideoDetailResult
                if (shortPlayInfo != null) {
                    // The first list entry must be an ExpertAppraisalItem. Any other type makes
                    // the cast throw ClassCastException.
                    val appraisalData = activity.commentsViewModel.stateList[0] as ExpertAppraisalItem
                    // A missing appraisal text is shown as an empty string.
                    val appraisal = appraisalData.appraisalContent ?: ""
                    val dialog = BottomSheetDialog(activity, Style.BottomSheetDialog)
                    // Lowers the background dimming to 30 percent. The safe call means nothing
                    // happens when the dialog has no window.
                    dialog.window?.setDimAmount(0.3f)
                    val composeView = ComposeView(activity).apply {
                        setContent {
                            CommunityPosterShareView(
                                title = shortPlayInfo.title ?: "",
                                episodeCount = shortPlayInfo.episodeCount ?: 0,
                                bgColor = activity.posterBgColor.value,
                                tags = shortPlayInfo.shortPlayTag ?: emptyList(),
                                appraisal = appraisal,
                                criticsScore = shortPlayInfo.criticsScore ?: 0,
                                weiguanScore = shortPlayInfo.weiguanScore ?: 0,
                                posterUrl = shortPlayInfo.vertPoster,
                                qrCodeLink = shortPlayInfo.appraisalShareLink,
                                shareViewModel = activity.posterShareViewModel,
                                bottomSheetBehavior = dialog.behavior,
                                onCloseClick = { dialog.dismiss() },
                            )
                        }
                    }
                    dialog.setContentView(composeView)
                    dialog.behavior.apply {
                        // 3 is BottomSheetBehavior's expanded state. With the collapsed state
                        // skipped, the sheet opens fully and dragging it down hides it directly.
                        setState(3)
                        setSkipCollapsed(true)
                    }
                    // Resetting the flag here lets the next true value open a fresh sheet instead
                    // of leaving the flag stuck on.
                    dialog.setOnDismissListener {
                        activity.sheetVisible.value = false
                        activity.setStatusBar(Color.Transparent.toArgb(), false)
                    }
                    dialog.show()
                    // The status bar is made transparent after showing the sheet, and again on
                    // dismiss, so both transitions leave it in the same state.
                    activity.setStatusBar(Color.Transparent.toArgb(), false)
                } else {
                    // Without the video detail there is nothing to draw, so the flag is cleared.
                    activity.sheetVisible.value = false
                }
            } else {
                // An empty comment list also clears the flag.
                activity.sheetVisible.value = false
            }
        }
    }
}
