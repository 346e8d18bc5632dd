package drama.detail.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.common.res.ColorRes
import app.homescreen.ItemCard
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

class StaggeredGridItemContent(
    private val items: List<HomeListV2Item>,
    private val viewModel: DramaDetailActViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val item = items[index]
        // Asks for the next page once the index reaches the last three view-model items (with 20
        // items, index 17 onward), unless loading finished or failed. This runs during
        // composition, so recompositions of those items can repeat the call.
        if (!viewModel.isLoadDone && !viewModel.isLoadError && index >= viewModel.items.size - 3) {
            viewModel.loadMore()
        }
        val modifier = Modifier.padding(top = 8.dp).fillMaxWidth()
        val backgroundColor = colorResource(ColorRes.white_7_transparent)
        val commentList = getCommentList()
        val scope = viewModel.viewModelScope
        // showWatchlistButton gets a lambda that always returns false.
        val returnFalse = remember { ReturnFalse }
        
        ItemCard(
            item = item,
            modifier = modifier,
            index = index,
            showWatchlistButton = returnFalse,
            null,
            backgroundColor = backgroundColor,
            isOnline = true,
            page = "pre_like",
            showOriginalPrice = false,
            commentList = commentList,
            viewModelScope = scope
        )
    }
}
