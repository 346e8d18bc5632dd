package app.homescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewModelScope
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import config.UiConfig
import device.DeviceInfo
import kotlinx.coroutines.delay
import resources.R

object BannerPageHelper {
    val DarkBackgroundColor = "#FF242020"
        .toColorInt()
    val condensedFontFamily = FontFamily(Font(R.font.misans_condensed_expanded))

    @Composable
    fun BannerViewPager(
        bannerItems: List<BannerVO>,
        viewModel: CommunityContentViewModel,
        isActive: Boolean = false,
        showGradient: Boolean = UiConfig.isBannerGradientEnabled()
    ) {
        // An empty list composes nothing. Everything below indexes bannerItems, so it relies on
        // this early return for a non-empty list.
        if (bannerItems.isEmpty()) return

        val context = LocalContext.current
        val viewModelScope = viewModel.viewModelScope
        val compositionScope = rememberCoroutineScope()
        val configuration = LocalConfiguration.current
        // Recomputed only when the configuration changes, such as on rotation. Example: aspect
        // ratio 1.2 on a 360dp-wide phone gives 432dp, and a phone that is not a tall screen then
        // gets 432 / 1.16 ≈ 372.4dp.
        val bannerHeight = remember(configuration) {
            var height = if (UiConfig.bannerAspectRatio() > 1.0f) {
                (UiConfig.bannerAspectRatio() * configuration.screenWidthDp).dp
            } else {
                (UiConfig.bannerAspectRatio() * configuration.screenWidthDp).dp
            }
            if (DeviceInfo.isTablet()) {
                // Tablets use a fixed height that matches the fixed 396dp page width below.
                height = 396.dp
            } else if (!DeviceInfo.isTallScreen()) {
                height = height / 1.16f
            }
            height
        }

        val itemCount = bannerItems.size
        // More than one banner loops, so the pager gets a practically endless page count.
        val pageCount = if (itemCount <= 1) itemCount else Int.MAX_VALUE
        // With centre snapping on tablets, starting at page 1 leaves page 0 to the left of the
        // centred page.
        val initialPage = if (DeviceInfo.isTablet() && itemCount > 1) 1 else 0
        val pagerState = rememberPagerState(initialPage = initialPage) { pageCount }
        val pageIndexMap = remember { mutableMapOf<Int, () -> Int>() }
        // Recalculated only when the view model's page changes, not on every recomposition.
        val currentIndex = remember(viewModel.currentBannerPage) {
            resolveBannerIndex(viewModel.currentBannerPage, itemCount)
        }

        LaunchedEffect(pagerState.currentPage) {
            // Mirrors the pager position into the view model so the page is kept there between
            // compositions.
            viewModel.currentBannerPage = pagerState.currentPage
        }

        LaunchedEffect(viewModel.currentBannerPage) {
            // A page reset to 0 in the view model scrolls the pager back to the same start page
            // used for initialPage.
            if (viewModel.currentBannerPage == 0 && pagerState.pageCount > 0) {
                val startPage = if (DeviceInfo.isTablet() && itemCount > 1) 1 else 0
                pagerState.scrollToPage(startPage)
            }
        }

        // Advances to the next banner after a pause, unless it plays a video or the user touched the pager.
        LaunchedEffect(
            UiConfig.isBannerAutoPlayEnabled(),
            pagerState.settledPage,
            viewModel.isBannerLoopMode,
            itemCount
        ) {
            if (!UiConfig.isBannerAutoPlayEnabled()) return@LaunchedEffect
            if (itemCount <= 1) return@LaunchedEffect
            if (viewModel.isBannerLoopMode) return@LaunchedEffect
            val index = resolveSettledIndex(pagerState.settledPage, itemCount)
            val banner = bannerItems[index]
            if (!banner.videoUrl.isNullOrEmpty()) return@LaunchedEffect
            delay(4000L)
            // Rechecked after the wait because these flags can change during it.
            // isBannerAutoNextByNotTouch is not an effect key, so this check is the only place it
            // is read.
            if (!UiConfig.isBannerAutoPlayEnabled() || viewModel.isBannerLoopMode || !viewModel.isBannerAutoNextByNotTouch) {
                return@LaunchedEffect
            }
            // Settling on the new page changes a key, which restarts this effect and schedules the
            // following step.
            pagerState.animateScrollToPage(pagerState.settledPage + 1)
        }

        var isBannerActive by remember { mutableStateOf(false) }

        // Keyed on the view model's list, so a new list disposes the old flag and sets it again.
        DisposableEffect(viewModel.bannerItems) {
            isBannerActive = true
            onDispose {
                isBannerActive = false
            }
        }

        LaunchedEffect(currentIndex) {
            // Selection is reported only while the banner is marked active.
            if (isBannerActive) {
                onBannerSelected(bannerItems[currentIndex], currentIndex, -1)
            }
        }

        // Parallax is used only off low-end devices and only if some banner has both vertical
        // posters.
        val useParallax = !DeviceInfo.isLowEndDevice() && bannerItems.any {
            !it.vertBackPoster.isNullOrEmpty() && !it.vertFrontPoster.isNullOrEmpty()
        }
        val parallaxOffset = rememberBannerParallaxOffset(useParallax)
        val extraOffset = 10.dp

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(bannerHeight + UiConfig.bannerBottomInset().dp)
                .then(if (DeviceInfo.isTablet()) Modifier.background(Color.Black) else Modifier)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // Reporting the full measured size while placing the content 10dp higher
                    // shifts the banner up without changing the space it takes.
                    layout(placeable.width, placeable.height) {
                        placeable.place(0, -extraOffset.roundToPx())
                    }
                }
        ) {
            val pagerModifier = Modifier
                .then(
                    if (DeviceInfo.isTablet() && itemCount == 1) {
                        // A single tablet banner is one fixed-width page, so it is centred instead
                        // of stretched.
                        Modifier.align(Alignment.Center)
                    } else {
                        Modifier.fillMaxWidth()
                    }
                )
                .pointerInput(Unit) {
                    awaitPointerEventScope {
                        // requireUnconsumed = false lets the touch be seen even when the pager
                        // consumes it. The block ends after the first touch, so the flag is set
                        // once per pointer-input start.
                        awaitFirstDown(requireUnconsumed = false)
                    }
                    // Stop auto-advancing once the user touches the banner.
                    viewModel.isBannerAutoNextByNotTouch = false
                }

            HorizontalPager(
                state = pagerState,
                modifier = pagerModifier,
                pageSize = if (DeviceInfo.isTablet()) PageSize.Fixed(396.dp) else PageSize.Fill,
                pageSpacing = if (DeviceInfo.isTablet()) 9.dp else 0.dp,
                userScrollEnabled = itemCount > 1,
                snapPosition = if (DeviceInfo.isTablet()) SnapPosition.Center else SnapPosition.Start
            ) { page ->
                val banner = bannerItems[resolveSettledIndex(page, itemCount)]
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(banner.vertBackPoster)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(bannerHeight)
                        .graphicsLayer { translationY = parallaxOffset },
                    contentScale = ContentScale.Crop
                )
            }

            if (DeviceInfo.isTablet()) {
                // Tablets draw a solid black strip under the pages in place of the gradient.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(84.dp)
                        .background(Color.Black)
                )
            } else if (showGradient) {
                Box(
                    modifier = Modifier
                        .padding(bottom = UiConfig.gradientBottomOffset().dp)
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
                        )
                )
            }

            BannerInfo(
                Modifier.align(Alignment.BottomEnd),
                bannerItems,
                currentIndex,
                pagerState,
                isBannerActive,
                viewModel,
                pageIndexMap
            )

            // Indicators appear only when there is more than one banner. The plain page indicator
            // is used only on phones without the gradient.
            if (itemCount > 1) {
                if (!showGradient && !DeviceInfo.isTablet()) {
                    PageIndicator(
                        itemCount,
                        currentIndex,
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 22.dp, bottom = 6.dp + UiConfig.bannerBottomInset().dp)
                    )
                } else {
                    DotIndicator(
                        itemCount,
                        currentIndex,
                        Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = UiConfig.bannerBottomInset().dp)
                    )
                }
            }
        }
    }
}
