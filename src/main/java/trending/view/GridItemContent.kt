/*
 * Adapts a list of nullable videos into a lazy-grid item lambda, which looks up the item at each
 * index and passes it, the index and the content callback to showItemCard.
 */
package trending.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

class GridItemContent(
    private val list: List<ShortVideoVO?>,
    private val content: (ShortVideoVO?, Int) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val item = list[index]
        // Only bits 4 to 6 of changed are forwarded.
        showItemCard(item, index, content, composer, (changed and 0b1110000))
    }

}
