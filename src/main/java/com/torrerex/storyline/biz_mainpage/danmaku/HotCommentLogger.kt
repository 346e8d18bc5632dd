/*
 * Serves as a flow collector for HotComment values: each emitted value is passed to logComment,
 * which serializes it with the shared Gson instance and writes it to the log.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.storyline.base_data.video.entity.HotComment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class HotCommentLogger(@JvmField val scope: CoroutineScope) : FlowCollector<HotComment> {
    /**
     * Because logComment swallows every error, a value that fails to serialize never ends the
     * collection.
     */
    override suspend fun emit(value: HotComment) {
        logComment(value)
    }

    // Logs the comment as JSON; any failure while serializing or logging is ignored.
    suspend fun logComment(comment: HotComment){
        try {
            LogUtils.iTag(GsonUtils.getGson().toJson(comment))
        } catch (e: Throwable) {
        }
    }
}
