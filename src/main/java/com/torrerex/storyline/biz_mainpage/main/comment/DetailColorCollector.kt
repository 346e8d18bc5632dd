/*
 * Handles each emitted comment detail. It applies the detail's appraisal background colour to the
 * activity's poster colour, then asks the activity to load appraisals unless it already has.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import androidx.compose.ui.graphics.Color
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class DetailColorCollector(
    val activity: ShortPlayCommentsActivity,
    val appraisalContent: String,
    val bgColor: Color,
    val scope: CoroutineScope,
) : FlowCollector<ShortPlayCommentDetailVO?> {
    override suspend fun emit(value: ShortPlayCommentDetailVO?) { onDetailLoaded(value) }

    suspend fun onDetailLoaded(data: ShortPlayCommentDetailVO?) {
        // A null detail changes no colour and triggers no appraisal load.
        if (data == null) return
        data.appraisalBgColor?.let { bgColorHex ->
            runCatching { Color(android.graphics.Color.parseColor(bgColorHex)) }
                .getOrNull()
                ?.let { activity.posterBgColor.value = it }
        }
        // The flag is set only after the load call, so later emissions skip the request.
        if (!activity.detailRequested) {
            activity.loadAppraisals(appraisalContent, bgColor)
            activity.detailRequested = true
        }
    }
}
