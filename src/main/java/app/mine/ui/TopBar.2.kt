package app.mine.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import app.collect.ThemeLocals
import app.config.RemoteConfigManager
import coil.request.CachePolicy
import coil.request.ImageRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

// New-user banner: an auto-scrolling pager of banners with exposure tracking and page indicators.
@Composable
private fun NewUserBanner(
    context: Context,
    padding: Float,
    banners: List<BannerItem>,
    isVisible: MutableState<Boolean>,
    compact: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    val isPreview = LocalInspectionMode.current
    // 没有banner时不展示
    if (banners.isEmpty()) {
        // Returns before any remember or effect is set up, so an empty list leaves no pager, no
        // exposure tracking and no timer running.
        return
    }
    val refreshVersion = remember { mutableIntStateOf(0) }

    DisposableEffect(Unit) {
        // The disposable returned here is what the effect runs on leave, so the connectivity
        // observer is removed along with this composable.
        return@DisposableEffect observeNetworkConnectivity(refreshVersion, this)
    }
    // Reading the state here makes a change in refreshVersion recompose this function and re-key
    // bannerImages.
    val currentVersion = getIntStateValue(refreshVersion)

    // Keyed on currentVersion so that each bump of refreshVersion rebuilds every request. Once the
    // version is above 0, the disk cache key becomes "<url>_r<n>", for example "a.png_r2" on the
    // second bump, so images are reloaded instead of served from the old cache entry.
    val bannerImages = remember(banners, currentVersion) {
        banners.map { item ->
            if (item is BannerItem.PageBannerItem) {
                val url = item.item.imageUrl
                ImageRequest.Builder(context)
                    .data(url).diskCachePolicy(CachePolicy.ENABLED)
                    .diskCacheKey(if (getIntStateValue(refreshVersion) > 0) "${url}_r${getIntStateValue(refreshVersion)}" else url)
                    .build()
            } else null
        }
    }
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = {
            getListSize(banners)
        }
    )
    var bannerExposed = remember { mutableStateOf(false) }
    val currentBanners = rememberUpdatedState(banners)

    // Restarts whenever visibility flips, so the set of exposed pages is rebuilt on each show and
    // reporting starts over.
    LaunchedEffect(isVisible.value, pagerState) {
        if (isPreview || !isVisible.value) return@LaunchedEffect

        // 按停留页上报 banner 曝光
        val exposedPages = LinkedHashSet<Int>()
        val lastSettledPage = Ref.IntRef()
        // Seeded with the page already settled when tracking starts, so the collector can compare
        // later settled pages against it.
        lastSettledPage.element = pagerState.settledPage

        // Pairs the settled page with the latest list, so a new list also re-runs the collector
        // without restarting the effect.
        snapshotFlow { pagerState.settledPage to currentBanners.value }
            .collect(bannerExposureCollector(exposedPages, bannerExposed, lastSettledPage))
    }

    // 自动滚动
    LaunchedEffect(isVisible.value, banners.size) {
        // A single banner never scrolls. In preview the loop is skipped so no timer runs.
        if (!isPreview && isVisible.value && banners.size > 1) {
            // The interval from remote config is in seconds, so a value of 3 waits 3000 ms.
            delay(RemoteConfigManager.instance.getBannerAutoScrollInterval() * 1000L)

            while (isVisible.value) {
                // Wraps to the first page after the last. With 4 banners, page 3 goes to (3+1)%4 =
                // 0.
                val nextPage = (pagerState.currentPage + 1) % banners.size
                // 标记为自动触发
                bannerExposed.value = true
                pagerState.animateScrollToPage(nextPage)
                // The animation can finish after the banner was hidden, so the flag is checked
                // again before waiting for the next round.
                if (!isVisible.value) break
                delay(RemoteConfigManager.instance.getBannerAutoScrollInterval() * 1000L)
            }
        }
    }
    val contentAlign = Alignment.TopStart
    val columnAlign = Alignment.CenterHorizontally
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = columnAlign
    ) {
        Box(
            modifier = Modifier.height(80.dp),
            contentAlignment = contentAlign
        ) {
            val bannerWidth = 360.dp
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                pageSize = if (compact) PageSize.Fixed(bannerWidth + 32.dp) else PageSize.Fill,
                pageSpacing = 10.dp,
            ) { page ->
                newUserBannerPage(
                    banners = banners,
                    compact = compact,
                    padding = padding,
                    context = context,
                    scope = scope,
                    bannerImages = bannerImages,
                    pagerScope = this@HorizontalPager,
                    page = page
                )
            }


        }

        // Dots are shown only outside compact mode and only when there is more than one banner.
        // The else branch keeps a 20dp gap in their place.
        if (!compact && banners.size > 1) {
            val isDarkMode = ThemeLocals.ThemeLocal.current
            // ARGB values. Dark mode uses white dots and light mode uses black dots, each at a
            // lower alpha for inactive pages.
            val indicatorActiveColor = if (isDarkMode) 0xFFFFFFFF else 0x99000000
            val indicatorNormalColor = if (isDarkMode) 0x66FFFFFF else 0x33000000
            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                repeat(banners.size) { index ->
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = if (index == pagerState.currentPage) {
                                    Color(indicatorActiveColor)
                                } else {
                                    Color(indicatorNormalColor)
                                },
                                shape = CircleShape
                            )
                    )
                }
            }
            Spacer(Modifier.size(12.dp))
        } else {
            Spacer(Modifier.size(20.dp))
        }
    }

}
