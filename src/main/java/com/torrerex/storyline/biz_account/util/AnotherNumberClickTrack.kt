/*
 * Sends a function_button_click analytics event for the login_with_another_num button, taking the
 * page from the given map; a null map or missing key sends a null page.
 */
package com.torrerex.storyline.biz_account.util

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

internal class AnotherNumberClickTrack(
    private val lastMap: Map<String, Any?>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_button_click",
            mapOf(
                "button" to "login_with_another_num",
                "page" to lastMap?.get("page")
            )
        )
    }
}
