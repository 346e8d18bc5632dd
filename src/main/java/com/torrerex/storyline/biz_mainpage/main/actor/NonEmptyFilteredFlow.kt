/*
 * Each collect call wraps the caller's collector in a fresh NonEmptyFilterCollector and collects
 * the upstream flow through it, so every collector gets its own pass over the upstream flow.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将上游滚动状态 flow 经 NonEmptyFilterCollector 过滤后透传。
 */
internal class NonEmptyFilteredFlow(
    private val flow: Flow<Boolean>,
    private val list: SnapshotStateList<*>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        val filterCollector = NonEmptyFilterCollector(collector, list)
        flow.collect(filterCollector)
    }
}
