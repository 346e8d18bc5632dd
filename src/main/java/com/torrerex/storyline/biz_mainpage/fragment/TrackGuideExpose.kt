/*
 * Reports that the new-user up-slide guide was shown, always attributed to the recommend page; the
 * fragment receiver is unused.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics

// 新手向上滑动引导提示框-曝光
internal suspend fun TrendingFragment.trackGuideExpose() {
    OneTrackAnalytics.track(
        "new_user_guide_expose",
        mapOf(
            "guide_type" to "up_slide",
            "page" to "recommend"
        )
    )
}
