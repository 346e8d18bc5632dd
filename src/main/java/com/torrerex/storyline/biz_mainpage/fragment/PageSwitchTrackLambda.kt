/*
 * Builds a suspend block that, when launched, logs one page_switch_tab event with the last page
 * info, the category title for switchPosition and switchType. A missing lastPageInfo makes page
 * and from_page null.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ImmersiveCategory

import kotlinx.coroutines.CoroutineScope

internal fun PageSwitchTrackLambda(
    switchPosition: Int,
    switchType:String,
    ): suspend CoroutineScope.() -> Unit = {

    val commonParams = OneTrackAnalytics.lastPageInfo()
    OneTrackAnalytics.track(
        "page_switch_tab",
        mapOf(
            "page" to commonParams?.get("page"),
            "from_page" to commonParams?.get("from_page"),
            "switch_position" to ImmersiveCategory.title(switchPosition),
            "switch_type" to switchType
        )
    )
}
