/*
 * Checks whether an expression exists and drives two Compose states from the answer. When offline
 * it sets both to false at once; otherwise it collects the activity presenter's isExit flow, and
 * each emitted value clears isLoading and becomes result.
 */
package com.torrerex.storyline.biz_mainpage.mine.expression

import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class LoadStateCoroutine(
    private val isLoading: MutableState<Boolean>,
    private val result: MutableState<Boolean>,
    private val activity: ExpressionPreviewActivity,
    private val expressionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!NetworkUtils.isConnected()) {
            isLoading.value = false
            result.value = false
            return
        }
        val presenter = activity.presenter
        // Upstream exceptions go to ErrorCollector instead of LoadStateCollector, so
        // LoadStateCollector does not change either state when the flow fails.
        presenter.isExit(expressionId)
            .catch(ErrorCollector())
            .collect(LoadStateCollector(isLoading, result))
    }

    class LoadStateCollector(
        private val isLoading: MutableState<Boolean>,
        private val result: MutableState<Boolean>,
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            onResult(value)
        }

        //挂起结果
        suspend fun onResult(value: Boolean) {
            isLoading.value = false
            result.value = value
        }
    }

}
