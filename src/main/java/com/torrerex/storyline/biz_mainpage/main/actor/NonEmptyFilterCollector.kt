/*
 * Serves as the inner collector of NonEmptyFilteredFlow; each emission is checked against the
 * list's contents at the moment it arrives.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector

/**
 * 仅在值为 false 且列表非空时向下游转发。
 */
internal class NonEmptyFilterCollector(
    private val collector: FlowCollector<Boolean>,
    private val list: SnapshotStateList<*>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!value && list.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
