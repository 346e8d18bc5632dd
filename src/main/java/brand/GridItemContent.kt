/*
 * Builds one brand grid cell for each index: it draws the video card and, when the index is near
 * the end of the loaded list, asks the view model to load more dramas until loading is done.
 */
package brand

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.brand.BrandViewModel
import kotlinx.coroutines.CoroutineScope

class GridItemContent(
    private val items: List<RecommendShortVideoVO>,
    private val model: BrandViewModel,
    private val list: SnapshotStateList<RecommendShortVideoVO>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val follow: Boolean
) {
    @Composable
    operator fun invoke(index: Int) {
        val videoItem = items[index]
        if (!model.stateMoreDone) {
            // Loading starts once the index reaches one of the last three entries of the list;
            // with 20 items, indexes 17, 18 and 19 trigger it.
            if (index >= list.size - 3) {
                model.loadMoreDramas()
            }
        }
                VideoItemCard(
            videoItem,
            index,
            model,
            context,
            scope = this.scope,
            follow
        )
    }
}
