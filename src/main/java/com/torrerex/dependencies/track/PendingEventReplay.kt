/*
 * Replays one saved event through OneTrackAnalytics.track, using the key text before the first "+"
 * as the event name and turning the Bundle back into a map.
 */
package com.torrerex.dependencies.track

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope

/**
 * 重放待处理的事件，事件名取 key 中 "+" 之前的部分
 */
internal class PendingEventReplay(
    private val key: String?,
    private val bundle: Bundle
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val event = key!!.split("+").first()
        OneTrackAnalytics.track(event, bundle.toMap())
    }
}
