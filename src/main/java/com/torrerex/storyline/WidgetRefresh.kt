package com.torrerex.storyline

import com.torrerex.storyline.widget.MyWidgetProvider

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending task that returns the episode that the widget stored for the given drama.
 */
class WidgetRefresh(private val url:String) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return MyWidgetProvider.processUrlInBackground(url)
    }
}
