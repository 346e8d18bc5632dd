/*
 * Builds one lag analytics event for the current holder and sends it under content_item_video_lag.
 * The event carries the stall duration, the episode's track parameters and playback context such
 * as resolution, speed, HDR, picture-in-picture and rotation mode.
 */
package app.telranix

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import kotlinx.coroutines.CoroutineScope

/**
 * 视频卡顿埋点上报，收集并上报详细性能指标。
 * @param duration 卡顿持续时间
 */
class VideoLagTracker(
    private val duration: Long,
    private val adapter: VideoDetailAdapter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // duration goes in first, so a same-named key in the episode parameters would replace it.
        val params = mutableMapOf<String, Any?>(
            "duration" to duration
        )

        // 剧集参数（ShortVideoEpisodeVOEntity.toTrackParams）
        adapter.currentHolder?.currentEpisode?.let { entity ->
            entity.toTrackParams()?.let { trackParams ->
                params.putAll(trackParams)
            }
        }

        // 分辨率
        val resolution = ClarityHelper.findClarityName(
            adapter.currentHolder?.currentEpisode?.videoClarityList,
            "${adapter.currentHolder?.currentPlayer?.uri}"
        )
        // Resolution comes from matching the player's uri as text, which is "null" without a
        // holder or player. Keys set from here on replace any same-named ones from the episode
        // parameters.
        params["resolution"] = resolution

        // 当前页面
        params["page"] = "detail"

        // 倍速
        params["play_speed"] = PlaySpeedManager.getSpeed()

        // 是否开启hdr
        params["HD_play"] = SettingUtils.Setting.isHdrMode()

        // 已进入小窗
        params["is_in_pip_mode"] = PipService.isRunning()

        // 是否全屏
        params["is_full_screen"] = adapter.isAutoRotateMode()

        // 所属集数
        params["item_chapter"] = adapter.currentHolder?.currentEpisode?.playOrder ?: ""

        OneTrackAnalytics.track("content_item_video_lag", params)
    }
}
