/*
 * Resets the reporting flag once a report result arrives and thanks the user only when the result
 * is positive.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.flow.FlowCollector

class ReportResultCollector(
    private val model: DanmakuViewModel,
    private val context: Context
) : FlowCollector<Int> {
    override suspend fun emit(result: Int) {
        model.isReporting.value = false
        println("reportDanmaku : $result")
        // Zero or negative results clear the flag but show no toast.
        if (result > 0) {
            CustomToastUtil.showTop(context, "感谢反馈，我们将尽快处理")
        }
    }
}
