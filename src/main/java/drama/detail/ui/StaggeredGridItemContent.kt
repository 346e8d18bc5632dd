/*
 * Renders one staggered-grid cell as a rounded, translucent ItemCard. Rendering the cell also
 * triggers paging when it lies near the end of the view model's loaded items.
 */
package drama.detail.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.common.res.ColorRes
import app.filter.ui.ItemCard
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

class StaggeredGridItemContent(
    private val items: List<HomeListV2Item>,
    private val viewModel: DramaDetailActViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val item = items[index]
        // Paging fires only while loading is neither done nor failed. The threshold uses
        // viewModel.items, not the items passed in. With 20 loaded items, indexes 17, 18 and 19
        // each call loadMore when composed.
        if (!viewModel.isLoadDone && !viewModel.isLoadError && index >= viewModel.items.size - 3) {
            viewModel.loadMore()
        }
        val modifier = Modifier.padding(top = 8.dp).fillMaxWidth()
        val backgroundColor = colorResource(ColorRes.white_7_transparent)
        // The recommended drama shows on the drama card of the filter lists, which plays it when
        // tapped.
        item.item?.let {
            ItemCard(it, index, modifier = modifier.background(backgroundColor, RoundedCornerShape(8.dp)))
        }
    }
}
