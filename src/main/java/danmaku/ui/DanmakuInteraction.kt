/*
 * Shows a small action menu over a tapped danmaku and dismisses it after five seconds, on an
 * outside tap, or when the controller leaves composition. Each new itemInfo is copied into
 * remembered state: the popup's x comes from the tap offset and its y from the track's position.
 * The popup is then clamped horizontally to a margin of the container. Its first two menu
 * callbacks start coroutines that build DanmakuLikeAction or DanmakuDeleteAction and invoke them,
 * and the third passes the item to onShowMoreClick.
 */
package danmaku.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * itemInfo carries the tapped item, the tap offset and the track index, and null hides the popup.
 */
@Composable
fun DanmakuInteractionController(
    itemInfo: Triple<DanmakuItem, Offset, Int>?,
    viewModel: DanmakuViewModel,
    containerWidth: Float,
    trackYProvider: (Int) -> Float,
    onDismiss: () -> Unit,
    onLoginRequired: () -> Unit,
    onShowMoreClick: (DanmakuItem) -> Unit,
    index: Int,
    offsetY: Float,
    extras: Map<String, Any?>? = null
) {
    var showPopup by remember { mutableStateOf(false) }
    var currentItem by remember { mutableStateOf<DanmakuItem?>(null) }
    var popupOffset by remember { mutableStateOf(Offset.Zero) }
    val density = LocalDensity.current
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = rememberCoroutineScope()

    // Runs onDismiss when the controller leaves composition, so the caller's selection is cleared
    // even without a tap or timeout.
    DisposableEffect(Unit) {
        onDispose {
            onDismiss()
        }
    }

    // A null itemInfo only hides the popup, and currentItem keeps the last item. The vertical
    // position ignores the tap's y and uses the track centre from trackYProvider.
    LaunchedEffect(itemInfo) {
        if (itemInfo != null) {
            val (item, offset, trackIndex) = itemInfo
            currentItem = item
            val trackCenterY = trackYProvider(trackIndex)
            popupOffset = Offset(offset.x, trackCenterY)
            showPopup = true
        } else {
            showPopup = false
        }
    }

    // Dismiss the popup automatically after five seconds
    LaunchedEffect(showPopup, currentItem) {
        // A change of either key cancels the running delay and starts a new five-second count.
        // Hiding the popup cancels it without calling onDismiss.
        if (showPopup && currentItem != null) {
            delay(5000)
            onDismiss()
        }
    }

    if (showPopup && currentItem != null) {
        val interactionSource = remember { MutableInteractionSource() }

        // Full-screen transparent layer: tapping outside the popup dismisses it
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    onDismiss()
                }
        )

        // Safe here because the enclosing check already required currentItem to be non-null in
        // this composition.
        val item = currentItem!!

        // A popup for the user's own comment is wider, which changes the clamp range and the
        // triangle bounds below.
        val popupWidth = with(density) {
            when {
                item.ownComment -> 152.dp.toPx()
                else -> 104.dp.toPx()
            }
        }

        val safeMargin = with(density) { 16.dp.toPx() }
        val maxRight = containerWidth - safeMargin
        val minLeft = safeMargin
        val desiredLeft = popupOffset.x - popupWidth / 2
        // For example, at density 3 on a 1080px container, a 312px popup must start between 48 and
        // 720. A tap at x=1000 wants 844 and is clamped to 720. coerceIn throws if the container
        // is narrower than the popup plus both margins.
        val clampedLeft = desiredLeft.coerceIn(minLeft, maxRight - popupWidth)
        val triangleWidth = with(density) { 12.dp.toPx() }
        // The getter lambda reads currentItem when the coroutine runs, not when the handler was
        // created.
        val handleMore: () -> Unit = {
            scope.launch {
                moreAction(onLoginRequired, context, onDismiss, { currentItem },
                    viewModel, index, offsetY, extras)
            }
        }

        val handleDanmuReport: () -> Unit = {
            scope.launch {
                reportAction(onLoginRequired, context, onDismiss, { currentItem },
                    viewModel, index, offsetY, extras)
            }
        }

        val handleShowMore: () -> Unit = {
            currentItem?.let { onShowMoreClick(it) }
        }

        Box(
            modifier = Modifier.offset {
                IntOffset(
                    x = clampedLeft.roundToInt(),
                    y = popupOffset.y.toInt()
                )
            },
            contentAlignment = Alignment.TopStart
        ) {

            // The triangle points at the tapped danmaku and is hidden when it would overflow the popup's edges
            val triangleOffsetX = (popupOffset.x - clampedLeft) - triangleWidth / 2
            // Continuing the example, the triangle offset is 1000-720-18=262, which exceeds
            // 312-48-36=228, so the triangle is hidden.
            val triangleVisible =
                triangleOffsetX >= safeMargin && triangleOffsetX <= (popupWidth - safeMargin - triangleWidth)
            
            if (triangleVisible) {
                Image(
                    painter = painterResource(id = DrawableRes2.ic_danmaku_popup_triangle),
                    contentDescription = "popup triangle",
                    modifier = Modifier
                        .size(width = 12.dp, height = 7.dp)
                        .offset {
                            IntOffset(
                                x = triangleOffsetX.roundToInt(),
                                y = 0
                            )
                        },
                    contentScale = ContentScale.FillBounds
                )
            }
            // onLike is wired to the like action and onDelete to the delete action. onMore only
            // forwards the item and does not dismiss.
            DanmakuMenuPopup(
                item = item,
                onLike = handleMore,
                onDelete = handleDanmuReport,
                onMore = handleShowMore
            )
        }
    }
}

/**
 * Wraps the current item in a fresh state holder, builds a DanmakuLikeAction with the caller's
 * context and callbacks, and invokes it at once.
 */
private suspend fun moreAction(
    onLoginRequired:()->Unit,
    context: Context,
    onDismiss: () -> Unit,
    getItem: () -> DanmakuItem?,
    viewModel: DanmakuViewModel,
    index: Int,
    offsetY: Float,
    extras: Map<String, Any?>?
){
    DanmakuLikeAction(mutableStateOf(getItem()), viewModel, context, index, offsetY, extras, onDismiss, onLoginRequired)()
}

/**
 * Builds a DanmakuDeleteAction the same way as moreAction and invokes it immediately.
 */
private suspend fun reportAction(
    onLoginRequired:()->Unit,
    context: Context,
    onDismiss: () -> Unit,
    getItem: () -> DanmakuItem?,
    viewModel: DanmakuViewModel,
    index: Int,
    offsetY: Float,
    extras: Map<String, Any?>?
){
    DanmakuDeleteAction(mutableStateOf(getItem()), viewModel, context, index, offsetY, extras, onDismiss, onLoginRequired)()
}
