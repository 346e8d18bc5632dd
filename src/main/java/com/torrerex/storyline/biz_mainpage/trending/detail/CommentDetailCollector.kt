package com.torrerex.storyline.biz_mainpage.trending.detail

import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import kotlinx.coroutines.flow.FlowCollector

class CommentDetailCollector(
    private val activity: DramaDetailActivity,
    private val label: String,
    private val detailId: Long
) : FlowCollector<ShortPlayCommentDetailVO?> {
    override suspend fun emit(value: ShortPlayCommentDetailVO?) {
        // Returns early once the review sheet is open, so repeated emissions never stack a second
        // sheet.
        if (activity.isSelriTroOpen()) return
        DramaDetailActivity.showReviewSheet(
            activity, label, detailId, activity.intent.getBooleanExtra("selriTroOpen", false),
            activity.intent.getIntExtra("defaultRating", -2)
        )
        // Set only after the sheet is shown, which makes the guard above hold for later values.
        activity.setSelriTroOpen(true)
    }
}
