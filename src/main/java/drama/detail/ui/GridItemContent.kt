/*
 * Renders one related-drama grid cell and reports its exposure. While the cell is composed, a
 * listener registered with the sheet callback receives lists of exposed indices. When this cell's
 * index is among them and its index-plus-oneId key is not yet in the callback's items, the key is
 * stored, a content_item_expose event is tracked and the item's detail is prefetched. Leaving
 * composition or a change of vo removes the listener through ListenerDisposable.
 */
package drama.detail.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import app.repository.VideoDetailCacheManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import drama.detail.SheetCallback

class GridItemContent(
    private val items: List<RecommendShortVideoVO>,
    private val callback: SheetCallback?,
    private val isWatching: Boolean,
    private val onItemClick: (RecommendShortVideoVO, Int) -> Unit,
) {

    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val vo = items[index]
        // Keyed on vo, so a different item at this index disposes the old listener and registers a
        // fresh one.
        DisposableEffect(vo) {
            val listener: suspend (List<Int>) -> Unit = { indices ->
                if (index in indices) {
                    // Each item is reported as exposed only once
                    val uniqueKey = "$index${vo.oneId}"
                    if (!callback?.items.orEmpty().contains(uniqueKey)) {
                        callback?.items?.add(uniqueKey)
                        val params = vo.toTrackParams()
                        val lastInfo = OneTrackAnalytics.lastPageInfo()
                        val finalParams = mutableMapOf<String, Any?>().apply {
                            put("page", "detail")
                            put("from_page", lastInfo?.get("from_page"))
                            put("card_id", "relate_drama")
                            // Position is one-based: index 0 is reported as 1.
                            put("item_position", index + 1)
                        }
                        // Added after the fixed keys, so item params with the same names overwrite
                        // them.
                        finalParams.putAll(params)
                        OneTrackAnalytics.track("content_item_expose", finalParams)
                        // Without user info the prefetch uses user id 0.
                        VideoDetailCacheManager.instance.prefetchDetail(
                            vo.oneId,
                            AccountManager.getUserInfo()?.userId ?: 0L
                        )
                    }
                }
            }
            callback?.addListener(listener)
            ListenerDisposable(callback, listener)
        }
        showRelatedDramaItem(
            vo,
            isWatching = isWatching,
            Modifier.clickable(interactionSource = null, indication = null) { onItemClick(vo, index) })
    }
}
