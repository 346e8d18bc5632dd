package app.homescreen

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.foreground.AppForegroundState
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Members of BannerPageHelper declared elsewhere that this code uses:
 *
 * fun floorMod(page: Int, size: Int): Int
 * fun onBannerClick(context: Context, scope: CoroutineScope, vo: BannerVO, index: Int, flag: Boolean): Unit
 * fun getBooleanState(state: MutableState<Boolean>): Boolean
 * fun onBannerClickStopPlay(providers: Map<Int, () -> Any?>, index: Int, context: Context, scope: CoroutineScope, vo: BannerVO): Unit
 * fun reportBannerPlay(vo: BannerVO, index: Int, playing: Boolean): Unit
 * fun registerProvider(providers: Map<Int, () -> Any?>, index: Int, provider: () -> Any?): Unit
 * fun translateLayerLeft(offsetX: Float, scope: GraphicsLayerScope): Unit
 * fun translateLayerFar(offsetX: Float, scope: GraphicsLayerScope): Unit
 */
internal object BannerPageHelper {

    /**
     * ARGB int, the fallback when a banner has no bgColor.
     */
    @JvmField
    val DARK_BACKGROUND_COLOR: Int = android.graphics.Color.parseColor("#FF242020")

    @Composable
    private fun PagerScope.bannerPagerPage(
        size: Int,
        banners: List<BannerVO>,
        pagerState: PagerState,
        active: Boolean,
        pagerHeight: Float,
        providers: Map<Int, () -> Any?>,
        context: Context,
        scope: CoroutineScope,
        visibleState: MutableState<Boolean>,
        offsetX: Float,
        viewModel: CommunityContentViewModel,
        autoNextScope: CoroutineScope,
        page: Int
    ) {
        // The pager can hold more pages than banners; floorMod wraps any page number back into 0
        // until size, so the same banner repeats as the user scrolls on.
        val actualIndex = floorMod(page, size)
        val bannerName = banners[actualIndex]
        // Only the settled page plays, and only while the banner is visible and active; pages
        // mid-swipe or off screen stay paused.
        val shouldPlay = page == pagerState.settledPage &&
            getBooleanState(visibleState) && active
        val pagerModifier = Modifier
            .height(
                when {
                    // Square screens get a fixed 396 dp height, and aspectRatio(1f) makes the
                    // width match. Other screens use pagerHeight plus 16, so 300 becomes 316 dp.
                    AppHelper.isSquareScreen() -> 396.dp
                    else -> (pagerHeight + 16f).dp
                }
            )
            .then(
                if (AppHelper.isSquareScreen()) {
                    Modifier.aspectRatio(1f)
                } else {
                    Modifier.fillMaxWidth()
                }
            )
            .clickable {
                onBannerClickStopPlay(providers, actualIndex, context, scope, bannerName)
            }

        Box(modifier = pagerModifier, contentAlignment = Alignment.TopStart) {
            // Layered posters need both back and front images; low-end devices use the flat poster
            if (AppHelper.isLowEndDevice() ||
                bannerName.vertBackPoster.isNullOrEmpty() ||
                bannerName.vertFrontPoster.isNullOrEmpty()
            ) {
                // The flat poster is opaque, so RGB_565 is used, at half the memory of ARGB_8888.
                // The mid and front layers keep ARGB_8888 because they need alpha to show the
                // layer beneath.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertPoster)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color(
                                (bannerName.bgColor?.let { android.graphics.Color.parseColor(it) }
                                    ?: DARK_BACKGROUND_COLOR)
                            )
                                .compositeOver(Color.Black.copy(alpha = 0.4f))
                        )
                )
            } else {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertBackPoster)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                if (!bannerName.vertMidPoster.isNullOrEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(bannerName.vertMidPoster)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build(),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer { translateLayerLeft(offsetX, this) }
                    )
                }
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertFrontPoster)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer { translateLayerFar(offsetX, this) }
                )
                // Keyed on offsetX, so every offset change cancels the running reset and starts a
                // new one. This applies to layered posters only.
                LaunchedEffect(offsetX) {
                    BannerAutoNextReset(pagerState, page, offsetX, viewModel)
                }
            }
            if (!bannerName.videoUrl.isNullOrEmpty()) {
                VideoPlayerView(
                    viewModel = viewModel,
                    videoUrl = bannerName.videoUrl!!,
                    videoWidth = bannerName.width ?: 1080,
                    videoHeight = bannerName.height ?: 1124,
                    modifier = Modifier.fillMaxSize(),
                    shouldPlay = shouldPlay,
                    isLoop = bannerName.isLoopPlayback && !RemoteConfigManager.introPlayed,
                    onSessionChanged = { exposure ->
                        reportBannerPlay(
                            bannerName,
                            actualIndex,
                            exposure
                        )
                    },
                    onPlayerReady = { id ->
                        registerProvider(providers, actualIndex, id)
                    },
                    onVideoFinished = {
                        onVideoFinished(
                            bannerName,
                            providers,
                            actualIndex,
                            context,
                            scope,
                            viewModel,
                            size,
                            autoNextScope,
                            pagerState
                        )
                    }
                )
            }
        }
    }

    fun onVideoFinished(
        bannerName: BannerVO,
        providers: Map<Int, () -> Any?>,
        actualIndex: Int,
        context: Context,
        scope: CoroutineScope,
        viewModel: CommunityContentViewModel,
        size: Int,
        autoNextScope: CoroutineScope,
        pagerState: PagerState
    ) {
        // A banner marked for auto navigation opens its target when it finishes while the app is
        // not in the foreground. Play stops with the registered provider's value, or 0 if none was
        // registered. That value must be a Number or the cast throws.
        if (bannerName.isAutoNavigation == 1 && !AppForegroundState.isForeground()) {
            val provider = providers[actualIndex]
            HomeTrackPlay.stopPlay(if (provider != null) (provider.invoke() as Number).toInt() else 0, "other")
            onBannerClick(context, scope, bannerName, actualIndex, true)
        } else if (RemoteConfigManager.introPlayed && !viewModel.isBannerLoopMode &&
            viewModel.isBannerAutoNextByNotTouch && size > 1
        ) {
            autoNextScope.launch {
                AdvanceToNextPage(pagerState)
            }
        }
    }

    /**
     * Returns 0 when duration is zero or negative, so there is no divide by zero. The float math
     * avoids overflowing position times 100, and the clamp caps a position past the end at 100.
     * For example, 7500 of 30000 gives 25.
     */
    fun Player.getPlayProgressPercent(): Int {
        val total = duration
        if (total <= 0) return 0
        val percent = (currentPosition.toFloat() * 100f / total.toFloat()).toInt()
        return percent.coerceIn(0, 100)
    }

    fun DisposableEffectScope.registerPlayerListener(
        onPlayerReady: (() -> Int) -> Unit,
        progressProvider: () -> Int,
        player: Player
    ): DisposableEffectResult {
        // The progress provider is handed up once, when the effect starts. Disposal releases the
        // player, so leaving composition frees it.
        onPlayerReady.invoke(progressProvider)
        return onDispose { player.release() }
    }

    fun Player.createVideoPlayerView(
        videoUrl: String,
        isLoop: Boolean,
        context: Context
    ): FrameLayout {
        val renderType = Player.RenderType.TEXTURE
        return FrameLayout(context).apply {
            // Clips the video surface to the container's outline.
            this.clipToOutline = true
            addView(
                LifeCycleRenderFactory.optRender(context, renderType).apply {
                    waitSurface(PlayerSurfaceBinder(this@createVideoPlayerView, videoUrl, isLoop))
                }.asView(),
                FrameLayout.LayoutParams(-1, -1).apply {
                    gravity = Gravity.CENTER
                }
            )
        }
    }

    @Composable
    private fun DotIndicator(
        count: Int,
        selectedIndex: Int,
        modifier: Modifier = Modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier
        ) {
            repeat(count) { index ->
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(
                            if (index == selectedIndex) Color.White else Color.White.copy(alpha = 0.4f),
                            RoundedCornerShape(2.dp)
                        )
                )
            }
        }
    }
}
