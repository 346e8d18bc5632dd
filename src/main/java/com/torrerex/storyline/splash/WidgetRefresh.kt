/*
 * Suspend block that passes url to the widget provider's background processing and returns
 * whatever that call returns.
 */
package com.torrerex.storyline.splash

import com.torrerex.storyline.widget.MyWidgetProvider
import kotlinx.coroutines.CoroutineScope

class WidgetRefresh(
    private val url: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return MyWidgetProvider.processUrlInBackground(url)
    }
}
