package app.homescreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Id
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlin.math.abs
import kotlinx.coroutines.launch

object BannerPageHelper {
    val condensedFontFamily = FontFamily(
        Font(Id.misans_condensed_expanded),
    )

    val DarkBackgroundColor = android.graphics.Color.parseColor("#FF242020")

    // 按index登记待播进度的提供者
    fun registerProvider(providers: MutableMap<Int, () -> Int>, index: Int, provider: () -> Int) {
        // A second registration for the same index replaces the earlier provider, so each index
        // has at most one.
        providers[index] = provider
    }

    // 上报 Banner 播放数据
    fun reportBannerPlay(banner: BannerVO, index: Int, isPlaying: Boolean): Unit {
        // Only the start of playback is reported; a call with isPlaying false does nothing.
        if (isPlaying) {
            HomeTrackPlay.startPlay(
                banner.traceId,
                index,
                banner.playLength,
                getBannerStyleKey(banner),
                banner.toTrackParams()
            )
        }
    }

    @Composable
    private fun BannerInfo(
        modifier: Modifier,
        banners: List<BannerVO>,
        index: Int,
        state: PagerState,
        shouldStartAnimation: Boolean,
        model: CommunityContentViewModel,
        nodeProviders: Map<Int, () -> Int>,
    ) {
        val density = LocalDensity.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val item = banners[index]
        val remoteConfig = RemoteConfigManager

        val enableScoreDark = remoteConfig.isHomeDarkMode
        // Dark mode or a square screen adds 80 to the card height, otherwise 134; with
        // tabCardHeight 300 that gives 380 or 434 dp.
        val newHeight = if (enableScoreDark || AppHelper.isSquareScreen()) {remoteConfig.tabCardHeight + 80} else {remoteConfig.tabCardHeight + 134}
        var bgModifier = modifier.height(newHeight.dp)
            .fillMaxWidth()
        // The gradient only applies outside dark mode and to banners whose bannerType is null or
        // 1.
        if (!enableScoreDark && (item.bannerType == null || item.bannerType == 1)) {
            bgModifier = bgModifier.background(
                brush = Brush.verticalGradient(listOf(Color(0x001A0703), Color(0xFF1A0703)))
            )
        }

        Box(
            modifier = bgModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // A null bannerType is handled the same as type 1.
            if (item.bannerType == null || item.bannerType == 1) {
                if (enableScoreDark || AppHelper.isSquareScreen()) {
                    BannerScoreDark(item, density, model, index, context)
                }
                else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 17.dp, top = 8.dp)
                            .height(108.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        TripleImages(
                            modifier = Modifier
                                .width(66.dp)
                                .height(108.dp)
                                .pointerInput(state, item, index) {
                                    val touchSlop = viewConfiguration.touchSlop
                                    // 横向拖动超过触摸阈值时翻页，未拖动的单击按点击处理
                                    while (true) {
                                        // Reset for each gesture so one swipe or tap never carries
                                        // into the next.
                                        var pageOffset: Int? = null
                                        var clicked = false
                                        awaitPointerEventScope {
                                            val down = awaitFirstDown()
                                            var totalDrag = 0f
                                            while (true) {
                                                // Stop when the first finger's change is gone, so
                                                // other pointers do not extend this gesture.
                                                val drag = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                                totalDrag += drag.positionChange().x
                                                // The direction is fixed once when the drag first
                                                // passes touchSlop; later movement cannot flip it.
                                                // Dragging right (positive x) goes back one page.
                                                if (pageOffset == null && abs(totalDrag) > touchSlop) {
                                                    pageOffset = if (totalDrag > 0) -1 else 1
                                                }
                                                if (!drag.pressed) {
                                                    // A release counts as a click only if the drag never
                                                    // passed touchSlop.
                                                    if (pageOffset == null) clicked = true
                                                    break
                                                }
                                            }
                                        }
                                        if (pageOffset != null) {
                                            // Clamped to the valid pages, so on page 0 a rightward
                                            // swipe stays on page 0.
                                            val targetPage = (state.currentPage + pageOffset!!).coerceIn(0, state.pageCount - 1)
                                            scope.launch { state.animateScrollToPage(targetPage) }
                                        } else if (clicked) {
                                            // With no provider for this index, progress 0 is
                                            // reported.
                                            val nodeIndex = nodeProviders.get(index)?.invoke() ?: 0
                                            HomeTrackPlay.stopPlay(nodeIndex, "click")
                                            reportBannerExposure(context, scope, item, index, false)
                                        }
                                    }
                                },
                            banners,
                            index
                        )
                        BannerScroll(item, context, density, model, index, shouldStartAnimation)
                    }
                }
            }
            if (enableScoreDark) {
                Spacer(
                    Modifier
                        .padding(bottom = remoteConfig.tabColumnCount.dp)
                        .fillMaxWidth()
                        .height(5.dp)
                        .align(Alignment.BottomStart)
                        .background(Color.Black)
                )
            }
            // Drawn last in the Box, so the top navigation sits above the banner content.
            TopNav(model.refreshCount, enableScoreDark)
        }
    }

}
