package hotlist.rankpage.ui

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import res.ColorRes
import app.config.RemoteConfigManager
import app.mainpage.view.EmptyScreen
import view.NoNetworkScreen
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankTitleListViewModel

object HotListScreens {

    @JvmField
    var globalFlag = false

    @JvmField
    val httpClientLazy = lazy { createHttpClient() }

    @JvmField
    val sharedItems: MutableList<Any?> = ArrayList()

    @JvmField
    val sharedEntries: MutableList<Any?> = ArrayList()

    @JvmField
    val globalFlagState = mutableStateOf(false)

    /** 热榜页 */
    @Composable
    fun HotListScreen(
        rankListViewModel: RankListViewModel,
        rankTitleListViewModel: RankTitleListViewModel,
        rankType: Int = 0,
        extra: Int,
        onBackClick: () -> Unit
    ) {
        // 1. 获取状态栏高度（px），并转换为dp
        val density = LocalDensity.current
        val statusBarHeightPx = BarUtils.getStatusBarHeight()
        val statusBarHeightDp = with(density) { statusBarHeightPx.toDp() }
        val cfg = RemoteConfigManager.instance
        val darkMode = cfg.isHomeDarkMode()

        val loading = rankTitleListViewModel.stateLoading
        val errorMsg = rankTitleListViewModel.stateErrorMsg
        val titleList = rankTitleListViewModel.stateList
        LaunchedEffect(Unit) {
            rankTitleListViewModel.requestList()
        }
        // 用 stateList 的 size 作为 key，标记：页面尚未根据 rankType 对齐父状态
        val count = titleList.size
        val tabTitles = titleList.map { it.rankTitle }
        val pagerState = rememberPagerState(pageCount = { count })
        val alignedOnce = remember { mutableStateOf(false) }
        val currentIndexState = remember { mutableIntStateOf(0) }

        // 对齐到传入的 rankType，仅在有数据后执行一次
        LaunchedEffect(count, rankType) {
            // Runs only once, after the titles arrive. Keying on count lets it fire when the list
            // first fills, and alignedOnce keeps later size or rankType changes from moving the
            // pager again. If rankType matches no title, it lands on page 0.
            if (!isBoolStateSet(alignedOnce) && count > 0 ) {
                val target = titleList.indexOfFirst { it.rankType == rankType }
                val idx = if (target >= 0) target else 0
                setIntState(currentIndexState, idx)
                pagerState.scrollToPage(idx)
                setBooleanState(alignedOnce, true)
            }
        }

        // 未指定榜单类型时默认为 1
        val fallbackRankType = if (rankType == 0) 1 else rankType
        val currentVersionIs30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        val bannerWidth = Modifier.fillMaxWidth()
        val bannerHeight = Modifier.height(118.dp)


        Box(modifier = Modifier, Alignment.TopStart) {
            // 资源准备计算
            val currentPage = pagerState.currentPage
            // Until the pager has been scrolled to the requested tab, currentPage is still 0.
            // Using fallbackRankType here keeps page 0's placeholder from flashing before the
            // jump.
            val currentRankType = if (titleList.isNotEmpty() && getStateFlag(alignedOnce)) {
                getRankTypeAt(titleList, currentPage)
            } else {
                fallbackRankType
            }
            // Stays null before alignment, so no banner URL from page 0 is loaded while the pager
            // is still moving to its target page.
            val rankModel = if (getStateFlag(alignedOnce)) titleList.getOrNull(currentPage) else null

            val placeholderRes = getHotListImageRes(currentRankType)

            // 横屏背景参数：本地占位（排行类型独立为一张）->远程（从单个榜单的配置项中获取，取不到为空）
            val bannerUrl = rankModel?.rankBannerImageUrl?.takeIf { it.isNotBlank() }
            val bannerVideoUrl = rankModel?.rankBannerVideoUrl?.takeIf { it.isNotBlank() }

            // 2. 展示层次：优先视频（Android 11+）；否则占位图 + 远程图
            val context = LocalContext.current

            Box(
                bannerWidth.then(bannerHeight), Alignment.TopStart
            ) {
                // Video needs Android 11 (API 30, R) or later and a non-blank URL. Otherwise the
                // branch below shows the placeholder and remote image instead.
                if (currentVersionIs30 && bannerVideoUrl != null) {
                    val currentVideoReadyState = remember { mutableStateOf(false) }
                    // Built once while this branch stays in composition, using the application
                    // context. The prepared callback flips the ready flag, which hides the
                    // placeholder images below.
                    val player = remember {
                        Player.Builder(Utils.getApp())
                            .setCacheType(Player.CacheType.createType(Media3Cache()))
                            .setMediaPlayerFactory(Media3ExoPlayerFactory(getHttpClient()))
                            .setLoopWhenComplete(true)
                            .setPlayWhenReady(true)
                            .build()
                            .apply {
                                setOnPreparedListener {
                                    writeBooleanState(currentVideoReadyState, true)
                                }
                            }
                    }
                    // Holds the URL the player was created with, because the AndroidView factory
                    // only runs once. Later URLs reach the player through the LaunchedEffect
                    // below.
                    val videoUrlState = remember { mutableStateOf(bannerVideoUrl) }
                    val lifecycleOwner = LocalLifecycleOwner.current
                    // Keyed on the owner, so the player is bound again if the lifecycle owner
                    // changes. The binding's dispose handler is what this effect returns.
                    DisposableEffect(lifecycleOwner) {
                        bindPlayerLifecycle(lifecycleOwner, player, this)
                    }

                    // The factory is called only once, so it captures only the first
                    // bannerVideoUrl. Later changes never reach it from here.
                    AndroidView(
                        factory = { ctx ->
                            createPlayerLayout(player, bannerVideoUrl, ctx)
                        },
                        modifier = bannerWidth.then(bannerHeight)
                    )
                    // On first run the URL equals the stored one, so nothing is restarted. When
                    // the page changes to a new URL, the ready flag is cleared first, so
                    // placeholders cover the banner until the new video is prepared.
                    LaunchedEffect(bannerVideoUrl) {
                        val current = readTextState(videoUrlState)
                        if (bannerVideoUrl != current) {
                            updateTextState(videoUrlState, bannerVideoUrl)
                            writeBooleanState(currentVideoReadyState, false)
                            val map = mapOf("video_url" to bannerVideoUrl)
                            player.setDataSource(map)
                            player.start()
                        }
                    }
                    // 播放前，展示本地占位图
                    if (!readStateFlag(currentVideoReadyState)) {
                        Image(
                            painter = painterResource(id = placeholderRes),
                            contentDescription = "本地占位背景",
                            modifier = bannerWidth.then(bannerHeight),
                            contentScale = ContentScale.FillBounds
                        )
                        // Drawn on top of the local placeholder, so the placeholder stays visible
                        // while this loads or if it fails.
                        if (bannerUrl != null) {
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(bannerUrl)
                                    .build(),
                                contentDescription = "服务端占位背景",
                                modifier = bannerWidth.then(bannerHeight),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                } else {
                    // 本地占位
                    Image(
                        painter = painterResource(id = placeholderRes),
                        contentDescription = "本地占位背景",
                        modifier = bannerWidth.then(bannerHeight),
                        contentScale = ContentScale.FillBounds
                    )
                    // 远端图片（配置缺失就是空，无需处理）
                    if (bannerUrl != null) {
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(bannerUrl)
                                .build(),
                            contentDescription = "背景图片",
                            modifier = bannerWidth.then(bannerHeight),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
                // 暗黑模式下的遮罩层
                if (darkMode) {
                    // Placed last in the Box so it covers the image or video beneath it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorResource(ColorRes.black_90_transparent))
                    )
                }//endif
            }//end box
            // 标题栏和列表
            Column(
                modifier = Modifier
                    .padding(top = statusBarHeightDp)
                    .navigationBarsPadding()
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopBar(
                    onBackClick = onBackClick,
                    pagerState = pagerState,
                    indexToRankType = { index -> pageRankType(titleList, index) },
                    tabTitles = tabTitles,
                    titleList,
                    fallbackRankType = fallbackRankType,
                    render2UI = getStateFlag(alignedOnce),
                    darkModeFlag = darkMode,
                )

                // 下方导航栏（一排选择类别的组件）
                SelectionBar(pagerState = pagerState, tabTitles, darkMode)
                // 列表
                if (!rankTitleListViewModel.isNetworkConnectedState.value) {
                    NoNetworkScreen(
                        modifier = Modifier.fillMaxSize(),
                        darkMode = darkMode,
                        onRetry = { refreshTitleList(rankTitleListViewModel) }
                    )
                } else if (loading && titleList.isEmpty()) {
                    // Plain background with no indicator. It shows only while the first load has
                    // no titles yet; a reload with titles already present keeps the content.
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .background(if (darkMode) Color.Black else Color.White),
                        contentAlignment = Alignment.Center) {  }
                } else if (titleList.isEmpty() && !errorMsg.isNullOrBlank()) {
                    // The branch condition already rules out a null or blank errorMsg, so the !!
                    // cannot throw here.
                    EmptyScreen(
                        modifier = Modifier,
                        iconUrl = "",
                        title = errorMsg!!,
                        darkMode = darkMode,
                        onRetry = { reloadTitleList(rankTitleListViewModel) }
                    )
                } else {
                    // The lambdas read titleList at call time, so pages always map to the current
                    // list. The index comes from currentIndexState, which is set only during
                    // alignment.
                    Content(rankListViewModel, pagerState,{ index -> pageRankType(titleList, index) },
                        { index -> rankTypeToCardId(titleList, index) },
                        { index -> getRankDescAt(titleList, index) },
                        readIntState(currentIndexState),
                        extra, darkMode)
                }
            }

        } //end box
    }
}
