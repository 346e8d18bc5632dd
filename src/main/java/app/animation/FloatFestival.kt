/*
 * Draws an 84 dp floating festival widget over a screen. It sends an exposure event once, places
 * the widget at a position saved in FestivalManager or worked out from progress, and lets the user
 * drag it when isDraggable is set. The two Animatables x and y are shared by the offset modifier,
 * the drag handler, the padding clamp effect and the pulse effect. A tap goes through
 * openFestivalLink, and the close icon calls dismissFloat. FestivalManager.isTipShown and whether
 * foldUrl is empty decide which image is shown.
 */
package app.animation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker
import com.torrerex.storyline.webview.WebActivity
import festival.FestivalManager
import app.res.Color2
import app.res.DrawableRes2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun FloatFestivalScreen(
    modifier: Modifier,
    url: String,
    foldUrl: String,
    deeplink: String,
    openInWebView: Boolean,
    topPadding: MutableState<Dp>,
    bottomPadding: MutableState<Dp>,
    isDraggable: Boolean,
    showClose: Boolean,
    progress: Float,
    refreshTrigger: MutableIntState = mutableIntStateOf(0),
    placeholderUrl: String? = null
) {
    // Keyed on Unit, so the exposure event fires once each time this composable enters the
    // composition. It carries the last page name and placeholderUrl as item_docid.
    LaunchedEffect(Unit) {
        OneTrackAnalytics.track(
            "widget_expose",
            mapOf(
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                "item_docid" to placeholderUrl
            )
        )
    }

    BoxWithConstraints(
        modifier
    ) {
        val context = LocalContext.current
        val density = LocalDensity.current
        val scope = rememberCoroutineScope()
        val manager = FestivalManager

        // Matches the widget's .size(84.dp) in pixels; at density 3 this is 252 px. The start
        // position and the bounds are computed from it.
        val floatSizePx = with(density) { 84.dp.toPx() }
        val padding = with(density) { 0.dp.toPx() }
        // The box's maximum constraints in pixels; the start position, the clamp and the drag
        // bounds all use them.
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()

        // Restore the saved drag position when there is one
        val x = remember {
            androidx.compose.animation.core.Animatable(
                if (manager.getDragX() == -1f) {
                    if (progress > 0) height else 0f
                } else {
                    manager.getDragX()
                }
            )
        }

        val y = remember {
            androidx.compose.animation.core.Animatable(
                if (manager.getDragY() == -1f) {
                    // Centres the widget vertically on the progress fraction of the height. For
                    // example, height 2000, progress 0.5 and size 252 gives 1000 - 126 = 874.
                    height * progress - floatSizePx / 2
                } else {
                    manager.getDragY()
                }
            )
        }

        // Starts false and is shared with MinDelayStateUpdater and DragGestureHandler.
        val showImage = remember { mutableStateOf(false) }

        // Restarts whenever any key changes. The manager's time and tip values are read during
        // composition, so a change is picked up only when this recomposes.
        LaunchedEffect(
            showImage.value,
            foldUrl,
            manager.getLastTimeMillis(),
            manager.isTipShown(),
            block = MinDelayStateUpdater(showImage, foldUrl)
        )

        // Restarts when either padding changes. The clamp gets the same Animatables, size, bounds
        // and scope that the drag handler gets.
        LaunchedEffect(
            topPadding.value,
            bottomPadding.value,
            OffsetClampAnimator(
                x,
                floatSizePx,
                width,
                padding,
                y,
                density,
                height,
                scope,
                topPadding,
                bottomPadding
            )
        )

        // Runs again every time refreshTrigger's integer value changes, and moves the same x and
        // y.
        LaunchedEffect(
            refreshTrigger.intValue,
            IndicatorPulseLauncher(
                refreshTrigger,
                x,
                y
            )
        )
        // The lambda form of offset reads x and y during placement, so animation frames move the
        // widget without recomposing it.
        val baseModifier = Modifier
            .size(84.dp)
            .offset { animatedOffset(x, y, this) }

        // pointerInput is keyed on Unit, so the gesture handler is built once and does not restart
        // when the values passed to it change.
        val draggableModifier = if (isDraggable) {
            baseModifier
                .pointerInput(
                    Unit,
                    DragGestureHandler(
                        showImage,
                        x,
                        floatSizePx,
                        width,
                        padding,
                        y,
                        density,
                        height,
                        scope,
                        topPadding,
                        bottomPadding
                    )
                )
        } else {
            baseModifier
        }

        // No ripple and no interaction source, so a tap shows no visual feedback. Click handling
        // is layered after the drag input.
        val finalModifier = draggableModifier.clickable(
            interactionSource = null,
            indication = null,
            onClick = {
                openFestivalLink(
                    deeplink,
                    openInWebView,
                    context,
                    this@BoxWithConstraints,
                    scope,
                    placeholderUrl
                )
            }
        )

        Box(
            modifier = finalModifier
        ) {
            Box(modifier = Modifier
                .align(Alignment.Center)
                .size(60.dp)) {
                // Exactly the opposite condition of the fold image below, so only one image is
                // visible outside the 150 ms cross-fade. An empty foldUrl always shows this image.
                AnimatedVisibility(
                    visible = !manager.isTipShown() || foldUrl.isEmpty(),
                    enter = fadeIn(animationSpec = tween(150)),
                    exit = fadeOut(animationSpec = tween(150))
                ) {
                    AsyncImage(
                        model = url,
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }

                // Aligns the fold image to the side the widget is on. With width 1080 and x 300,
                // 300 < 540, so it sits at CenterStart.
                AnimatedVisibility(
                    visible = manager.isTipShown() && foldUrl.isNotEmpty(),
                    modifier = Modifier.align(
                        if (x.value < width / 2) Alignment.CenterStart else Alignment.CenterEnd
                    ),
                    enter = fadeIn(animationSpec = tween(150)),
                    exit = fadeOut(animationSpec = tween(150))
                ) {
                    AsyncImage(
                        model = foldUrl,
                        contentDescription = "",
                        modifier = Modifier.fillMaxHeight(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            // The 24 dp tap area at the top end loses 3 dp on each side to an 18 dp translucent
            // circle, and 4 dp more leaves a 10 dp glyph.
            if (showClose) {
                Icon(
                    painter = painterResource(id = DrawableRes2.ic_close),
                    contentDescription = "close",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .clickable(
                            enabled = true,
                            onClick = {
                                dismissFloat()
                            }
                        )
                        .padding(3.dp)
                        .background(colorResource(id = Color2.color_0x66000000), CircleShape)
                        .padding(4.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Rounds each coordinate to the nearest whole pixel; for example, 874.6 becomes 875.
 */
private fun animatedOffset(
    x: androidx.compose.animation.core.Animatable<Float, AnimationVector1D>,
    y: androidx.compose.animation.core.Animatable<Float, AnimationVector1D>,
    density: Density
) = IntOffset(x.value.roundToInt(), y.value.roundToInt())

// Opens https links in the in-app web view when allowed, otherwise through an ACTION_VIEW intent
private fun openFestivalLink(
    url: String,
    openInWebView: Boolean,
    context: Context,
    scope: BoxWithConstraintsScope,
    coroutineScope: CoroutineScope,
    deeplink: String?,
) {
    // Set before either branch runs, so it is set whether or not the link opens.
    PlaybackTracker.isFinished = true
    // Only https links with openInWebView go to WebActivity, with an empty third argument. http
    // links and other schemes use the ACTION_VIEW intent.
    if (url.startsWith("https://") && openInWebView) {
        WebActivity.start(context, url, "")
    } else {
        // runCatching swallows failures such as a URI no activity can handle, so a bad link does
        // nothing instead of crashing.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }
    }
    // Tracking is launched in the composable's coroutine scope after the open attempt. At the call
    // site it receives placeholderUrl through the deeplink parameter.
    coroutineScope.launch(block = WidgetClickTracker(deeplink))
}

private fun dismissFloat() {
    // Closing only clears the sign-in-checked flag on FestivalManager; nothing in this code hides
    // the widget directly.
    FestivalManager.setSignInChecked(false)
}
