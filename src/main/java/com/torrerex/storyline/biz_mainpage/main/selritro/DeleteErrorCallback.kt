/*
 * Acts as a flow catch handler that ignores the throwable and reports one fixed message string.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

class DeleteErrorCallback(
    private val callback: (String) -> Unit
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        callback("删除失败")
    }
}
