/*
 * Reports leaving the playback screen, with every event parameter built from the given video by
 * toTrackParams.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

// 离开播放页
internal suspend fun TrendingFragment.trackPlaybackExit(vo: ShortVideoVO) {
    OneTrackAnalytics.track(
        "playback_screen_exit",
        vo.toTrackParams()
    )
}
