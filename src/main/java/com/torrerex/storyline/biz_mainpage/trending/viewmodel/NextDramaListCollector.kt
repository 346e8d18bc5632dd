/*
 * Handles a next-drama result by clearing the next-drama loading flag, then adding a non-empty
 * result to the shared drama list and publishing it through recommendDramaDetailResult. When the
 * debug_params setting is on, it also stores the result's trace values, keyed by oneId.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Appends the next drama to the list and, in debug mode, records its trace data.
 */
internal class NextDramaListCollector(
    private val model: VideoDetailModel,
) : FlowCollector<VideoDetailResult> {
    override suspend fun emit(value: VideoDetailResult) {
        val detailResult = value
        // The flag is cleared before any check, so it resets even when the result is empty.
        model.stateLoadingNextDrama = false
        // This is true for both a null list and an empty one.
        if (detailResult.list?.isEmpty() != false) {
            Log.w(model.TAG, "requestNextVideoDetailList: no data")
            return
        }
        if (detailResult.list != null) {
            model.allDramaVideoList.add(detailResult)
            model.recommendDramaDetailResult.value = detailResult
        }
        if (SettingUtils.getBoolean("debug_params", false)) {
            // A null traceKv is stored as "{}".
            DataUtils.getInstance().addData("debuginfo-traceKv-${detailResult.oneId}", detailResult.traceKv ?: "{}")
            DataUtils.getInstance().addData("debuginfo-recRecallKey-${detailResult.oneId}", detailResult.recRecallKey)
        }
    }
}
