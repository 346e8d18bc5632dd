/*
 * Applies a fresh clarity list, fetched after a 403, to wherever the episode named by oneId and
 * playOrder lives. If the current holder still shows that episode, its list is replaced and its
 * player refreshed in place. Otherwise the matching data entry and every attached holder bound to
 * it are updated. It ends with onBind on success, or onFailure when the episode is not in the
 * data.
 */
package app.telranix

import android.util.Log
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.postRefresh
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import kotlinx.coroutines.CoroutineScope

/**
 * 处理403错误，用新的清晰度列表更新当前播放器或数据源中对应的剧集。
 * @param oneId 视频唯一标识
 * @param playOrder 播放顺序
 * @param list 更新使用的清晰度列表
 * @param onBind 更新成功后的回调
 * @param onFailure 失败处理回调
 */
class Handle403ErrorCoroutine(
    private val adapter: VideoDetailAdapter,
    private val oneId: String,
    private val playOrder: Int,
    private val list: List<VideoClarity>,
    private val onBind: () -> Unit,
    private val onFailure: (Throwable) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // -1 when there is no holder or it has no adapter position; either case skips the direct
        // refresh.
        val currentPosition = adapter.currentHolder?.bindingAdapterPosition ?: -1
        val curOneId = adapter.currentHolder?.currentEpisode?.oneId
        val curPlayOrder = adapter.currentHolder?.currentEpisode?.playOrder
        // oneId和playOrder未发生变化，直接刷新当前播放器
        if (curOneId == oneId && curPlayOrder == playOrder && currentPosition != -1) {
            Log.d("VideoDetailAdapter",
                "handle403Error: curHolder未改变，直接更新视频URL并刷新播放器")
            adapter.currentHolder?.currentEpisode?.videoClarityList = list
            adapter.currentHolder?.refreshPlayer()
            // Picture-in-picture takes precedence; the background playback sync runs only when
            // that service is up and picture-in-picture is not.
            if (PipService.isRunning()) {
                adapter.postRefresh()
            } else if (PlayBackService.isRunning()) {
                adapter.syncPlayback()
            }
            onBind.invoke()
            return
        }
        // curHolder已改变，仅更新数据源对应的holder
        Log.d(
            "VideoDetailAdapter",
            "handle403Error: curHolder已改变，仅更新数据源，位置=${currentPosition}, oneId=${curOneId}, order=${curPlayOrder}"
        )
        val entity = adapter.data.find {
            it.oneId == oneId && it.playOrder == playOrder
        }
        if (entity != null) {
            entity.videoClarityList = list
            // 查找所有已绑定该数据的 holder 并刷新
            val holders = adapter.attachedHolders
            // Every attached holder showing the same episode is rebound, so duplicates are all
            // refreshed.
            holders.forEach { holder ->
                if (
                    holder.currentEpisode?.oneId == oneId &&
                    holder.currentEpisode?.playOrder == playOrder
                ) {
                    holder.bind(entity)
                    // 当前集的下一集单独处理
                    if (curPlayOrder != null && curPlayOrder + 1 == playOrder) {
                        // The episode right after the playing one, for example 5 while 4 plays,
                        // gets updateFlag(false) instead of a reload; with no current episode
                        // every match reloads.
                        holder.updateFlag(false)
                    } else {
                        holder.reloadPlayer()
                    }
                }
            }
        }
        // onBind runs whenever an entity is found, even if no attached holder matched it.
        if (entity == null) {
            onFailure.invoke(
                RuntimeException(
                    "数据中没找到当前item。oneId = ${oneId}, order = ${playOrder}"
                )
            )
        } else {
            onBind.invoke()
        }
    }
}
