/*
 * Draws one video cell of a lazy grid from the item at the given index and makes the whole cell
 * clickable.
 */
package drama.detail.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel

class VideoGridItemContent(
    private val items: List<RecommendShortVideoVO>,
    private val model: DramaDetailViewModel,
    private val onItemClick: (RecommendShortVideoVO, Int) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        val clickModifier =
            Modifier.clickable(interactionSource = null, indication = null) { onItemClick(item, index) }
        // The same index goes to VideoItem along with the view model, so the cell can tell its
        // position.
        VideoItem(item, index, model, clickModifier)
    }
}
