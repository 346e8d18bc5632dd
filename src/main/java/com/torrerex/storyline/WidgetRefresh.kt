package com.torrerex.storyline

import com.torrerex.storyline.widget.MyWidgetProvider

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending task that returns whatever refreshWidgets yields for the given url.
 */
class WidgetRefresh(private val url:String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return MyWidgetProvider.updater.refreshWidgets(url)
    }
}
