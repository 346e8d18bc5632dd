package drama.detail.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.collect.CollectAndHistoryManager
import app.device.AppHelper
import app.selritro.SelriTroManager
import app.mainpage.view.EmptyScreen
import app.mainpage.view.NoNetworkScreen
import app.res.R
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

@Composable
private fun ContentView(
    reviewManager: SelriTroManager,
    model: DramaDetailActViewModel,
    color: Long,
    state: MutableState<Boolean>,
    onBack: () -> Unit,
    onCommentClick: (CommentEntity) -> Unit,
    onLike: (CommentEntity) -> Unit,
    onReply: (CommentEntity, CommentReplyEntity) -> Unit,
    listState: LazyStaggeredGridState
) {
    val density = LocalDensity.current
    // -1 means no history number is known. The effect below falls back to it when the lookup
    // returns null, and the value is passed on to the bottom bar and the info item.
    val historyNumber = remember { mutableStateOf(-1) }

    val stateVideoDetail = model.stateVideoDetail
    val oneId = stateVideoDetail?.oneId
    // Keyed on oneId and stateCollectVersion, so the history lookup reruns when a different drama
    // loads or the collect state changes version. Other recompositions do not rerun it.
    LaunchedEffect(oneId, model.stateCollectVersion) {
        val history =
            CollectAndHistoryManager.deleteHistory(model.mOneId)
        historyNumber.value = history?.number ?: -1
    }

    when {
        //没有联网
        !model.isNetworkConnectedState.value -> {
            NoNetworkScreen(modifier = Modifier.fillMaxSize(), isPortrait = true) {
                reloadAll(model)
            }
        }

        //加载中
        model.stateRequestLoading && model.stateVideoDetail == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        }

        //没有数据
        model.stateVideoDetail == null && !model.stateRequestLoading -> {
            EmptyScreen(
                modifier = Modifier.fillMaxSize(),
                "数据为空",
                "数据为空，请稍后再试吧",
                null,
                null,
                null,
                true
            )
        }

        //有数据
        model.stateVideoDetail != null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The !! relies on the when branch above, which was entered only because
                // stateVideoDetail was non-null in this same composition.
                val detail = model.stateVideoDetail!!
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(if (AppHelper.isSquareScreen()) 4 else 2),
                    modifier = Modifier.fillMaxHeight(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    populateContentGrid(
                        model, reviewManager, detail, color, state, onBack,
                        onCommentClick, onLike, onReply, listState, historyNumber, density
                    )
                }

                val modifier2 = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)

                // If vertPosterBtnColor is set, it must be a string that
                // android.graphics.Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
                // Otherwise parseColor throws IllegalArgumentException during composition. A null
                // value falls back to white.
                val vertPosterBtnColor = detail.vertPosterBtnColor
                //底部
                BottomBar(
                    reviewManager,
                    model,
                    modifier2,
                    color,
                    if (vertPosterBtnColor != null) Color(
                        android.graphics.Color.parseColor(
                            vertPosterBtnColor
                        )
                    ) else Color.White,
                    historyNumber.value,
                )
            }
        }
    }
}

@Composable
private fun LazyStaggeredGridItemScope.basicInfoItem(
    reviewManager: SelriTroManager,
    model: DramaDetailActViewModel,
    detail: ShortPlayCommentDetailVO,
    color: Long,
    state: MutableState<Boolean>,
    onBack: () -> Unit,
    onCommentClick: (CommentEntity) -> Unit,
    onLike: (CommentEntity) -> Unit,
    onReply: (CommentEntity, CommentReplyEntity) -> Unit,
    listState: LazyStaggeredGridState,
    historyState: MutableState<Int>
) {
    BasicInfoContent(
        reviewManager, model, detail, model.expertAppraisalList, color,
        historyState.value,
        state, onBack, onCommentClick, onLike, onReply, listState
    )
}

@Composable
private fun LazyStaggeredGridItemScope.loadingItem(density: Density) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            "正在加载中...",
            modifier = Modifier.align(Alignment.Center),
            color = colorResource(R.color.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() },
        )
    }
}

/**
 * This is a shared top-level mutable list. Callers touching it from more than one thread are
 * expected to synchronize on lock.
 */
@JvmField
val items = mutableListOf<Any>()

@JvmField
val lock = Any()
