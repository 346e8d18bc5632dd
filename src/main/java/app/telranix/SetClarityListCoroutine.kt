/*
 * Stores a non-null clarity list on the entity and reports true; a null list leaves the entity
 * unchanged and reports false. An empty list still counts as success.
 */
package app.telranix

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import kotlinx.coroutines.CoroutineScope

/**
 * 设置清晰度列表，并处理回调通知用户清晰度设置结果。
 * @param list 可用清晰度列表，可空
 * @param callback 清晰度设置完成后的回调，true表示设置成功，false表示失败，可空
 * @param entity 目标视频实体，配置清晰度的操作对象
 */
class SetClarityListCoroutine(
    private val list: List<VideoClarity>?,
    private val callback: ((Boolean) -> Unit)?,
    private val entity: ShortVideoEpisodeVOEntity
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // With a null callback both sides yield null, so neither report runs.
        return list?.let {
            entity.videoClarityList = it
            callback?.invoke(true)
        } ?: callback?.invoke(false)
    }
}
