/*
 * Runs as the IO coroutine that track launches when the common properties are empty: it logs in,
 * fills them, sends queued events, then clears the in-progress flag.
 */
package com.torrerex.dependencies.track

import kotlinx.coroutines.CoroutineScope

internal class OneTrackDeferredInit : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            OneTrackAnalytics.initCommonParams()
            // 重放待处理的埋点事件
            OneTrackAnalytics.processQueuedEvents()
        } finally {
            // 初始化完成，重置初始化标志
            OneTrackAnalytics.mIsInitializing.set(false)
        }
    }
}
