package com.torrerex.storyline.biz_mainpage.trending.detail

import androidx.compose.ui.graphics.Color
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import kotlinx.coroutines.flow.FlowCollector

class CommentDetailCollector(
    private val activity: DramaDetailActivity,
    private val label: String,
    private val color: Color
) : FlowCollector<ShortPlayCommentDetailVO?> {
    override suspend fun emit(value: ShortPlayCommentDetailVO?) {
        // Returns early once the review sheet is set up, so repeated emissions never stack a second
        // sheet.
        if (activity.reviewExpanded) return
        activity.prepareReviewSheet(
            label, color, activity.intent.getBooleanExtra("selriTroOpen", false),
            activity.intent.getIntExtra("defaultRating", -2)
        )
        // Set only after the sheet is prepared, which makes the guard above hold for later values.
        activity.reviewExpanded = true
    }
}
