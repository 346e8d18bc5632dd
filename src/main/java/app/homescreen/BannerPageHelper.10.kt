package app.homescreen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.view.Surface
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewModelScope
import app.device.AppHelper
import app.res.Id
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import com.torrerex.storyline.biz_mainpage.topics.TopicsActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The home banner's click and exposure tracking, its navigation, and the layout and
// transition helpers of its row.
object BannerPageHelper {

    /**
     * 处理 Banner 点击事件（点击跳转到视频或链接）
     */
    fun onBannerClick(
        context: Context,
        scope: CoroutineScope,
        vo: BannerVO,
        pageIndex: Int,
        isHotList: Boolean
    ) {
        // Page info is read synchronously, before the launch and the navigation below, so the
        // event carries the page that was showing at click time.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // Hot-list and auto-play entries pass isHotList true and send no content_item_click; only
        // the navigation below runs for them.
        if (!isHotList) {
            scope.launch {
                val params = mutableMapOf<String, Any?>(
                    "page" to pageInfo?.get("page"),
                    "from_page" to pageInfo?.get("from_page"),
                    "main_tab" to "homepage",
                    "trace_id" to vo.traceId,
                    "refined_label" to (vo.upperLeftCornerLabel ?: ""),
                    "item_position" to pageIndex + 1,
                    "drama_review_score" to vo.criticsScore,
                    "weiguan_score" to vo.weiguanScore,
                    "card_id" to getRecommendationText(vo)
                ).apply {
                    // Keys from toTrackParams() overwrite any of the same name set above.
                    putAll(vo.toTrackParams())
                    if (vo.shortPlayRankInfo != null) {
                        put("hot_number", vo.shortPlayRankInfo?.currentRank)
                    }
                    // This is true whenever the banner carries a video URL, even if no playback
                    // has started.
                    put("is_auto_play_trigger", !vo.videoUrl.isNullOrEmpty())
                }
                OneTrackAnalytics.track("content_item_click", params)
            }
        }

        // Type 1 or null opens the play detail; types 2 to 4 follow linkURL; any other type does
        // nothing.
        when (vo.bannerType) {
            1, null -> {
                // The auto-play scene is set only for hot-list or auto-play entries; plain clicks
                // pass null.
                val autoPlay = if (isHotList) "is_auto_play_entry" else null
                PlayDetailActivity.startPlayDetail(
                    context = context,
                    oneId = vo.oneId,
                    position = pageIndex + 1,
                    source = getBannerStyleKey(vo),
                    traceId = vo.traceId,
                    traceKv = vo.traceKv,
                    scene = autoPlay
                )
            }
            2, 3, 4 -> {
                // A null linkURL makes the click a no-op for link types.
                vo.linkURL?.let { url ->
                    when {
                        // The "http" prefix also matches "https". Type 4 opens the festival page,
                        // and types 2 and 3 open the topics page.
                        url.startsWith("http") -> {
                            if (vo.bannerType != 4) {
                                TopicsActivity.start(context, url)
                            } else {
                                FestivalActivity.start(context, url)
                            }
                        }
                        else -> {
                            // Other schemes go to the system resolver. If nothing handles the URI,
                            // startActivity throws, and the failure is shown as a toast instead of
                            // crashing.
                            runCatching {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                                    // NEW_TASK lets this start from a context that is not an
                                    // Activity.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                }
                                context.startActivity(intent)
                            }.onFailure {
                                CustomToastUtil.showTop(context, "未找到可以打开的页面")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从热度排行列表打开热度排名页面
     */
    fun openHotRankList(context: Context, vo: BannerVO) {
        // Missing rank info falls back to type 0 and rank 1, which opens position 0.
        val rankTypeCode = vo.shortPlayRankInfo?.rankTypeCode ?: 0
        val currentRank = vo.shortPlayRankInfo?.currentRank ?: 1
        // The rank is 1-based and is converted to a zero-based position, so rank 3 opens index 2.
        HotListActivity.start(context, rankTypeCode, currentRank - 1)
    }

    /**
     * 从热度排行列表打开剧集详情
     * 先上报 rating_click 埋点，再跳转剧集详情
     */
    fun trackRatingAndOpenDrama(
        context: Context,
        scope: CoroutineScope,
        oneId: String?,
        source: Int?,
        showComment: Int?,
        fillRating: Boolean,
        trackParams: Map<String, Any?>
    ) {
        // Tracking runs asynchronously, and navigation does not wait for it.
        scope.launch {
            OneTrackAnalytics.track("rating_click", trackParams)
        }
        DramaDetailActivity.startWithOptions(
            context = context,
            oneId = oneId,
            source = source,
            showComment = showComment,
            fillRating = fillRating
        )
    }

    /**
     * 在 ViewModel 作用域中转发 Banner 点击事件
     */
    fun playBannerVideo(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        trackBannerEvent(context, communityContentViewModel.viewModelScope, vo, pageIndex, false)
    }

    /**
     * 上报 Banner 曝光埋点，同一 key 只上报一次
     */
    suspend fun trackBannerExpose(vo: BannerVO, pageIndex: Int, groupIndex: Int) {
        // Group, page and oneId form the dedupe key. For example, group 0, page 2 and oneId "ab"
        // give "0_2ab".
        val key = "${groupIndex}_${pageIndex}${vo.oneId}"
        if (getExposedKeys().contains(key)) {
            return
        }
        // The key is recorded before the event is built, so each key yields at most one expose
        // call.
        getExposedKeys().add(key)
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = vo.toTrackParams()
        val params = mutableMapOf<String, Any?>(
            "page" to "homepage_interaction",
            "from_page" to pageInfo?.get("from_page"),
            "main_tab" to "homepage",
            "item_position" to pageIndex + 1,
            "card_id" to getBannerStyleKey(vo),
            "drama_review_score" to (vo.criticsScore ?: 0),
            "weiguan_score" to (vo.weiguanScore ?: 0)
        ).apply {
            putAll(trackParams)
            if (vo.shortPlayRankInfo != null) {
                put("hot_number", vo.shortPlayRankInfo?.currentRank)
            }
            put("material_type", if (!vo.videoUrl.isNullOrEmpty()) "video" else "cover")
        }
        OneTrackAnalytics.track("content_item_expose", params)
    }

    /**
     * 在 ViewModel 作用域中转发 Banner 点击事件
     */
    fun playBannerVideoFromList(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        trackBannerEvent(context, communityContentViewModel.viewModelScope, vo, pageIndex, false)
    }

    /**
     * 自动播放触发的点击事件
     */
    fun onBannerAutoPlay(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        // isHotList is true here, so no content_item_click is sent, and type 1 or null banners
        // open with the auto-play scene.
        onBannerClick(context, communityContentViewModel.viewModelScope, vo, pageIndex, true)
        // 触发播放埋点
        communityContentViewModel.viewModelScope.launch {
            BannerClickTrack(item = vo)
        }
    }

    /**
     * Banner 水平滚动行，转调 BannerScroll。
     */
    @Composable
    fun BannerScrollRow(
        scope: RowScope,
        vo: BannerVO,
        context: Context,
        density: Density,
        communityContentViewModel: CommunityContentViewModel,
        currentPage: Int,
        isPaused: Boolean
    ) = with(scope) {
        BannerScroll(scope, vo, context, density, communityContentViewModel, currentPage, isPaused)
    }

    /**
     * 获取当前 Banner 页面索引
     */
    fun getBannerPageIndex(state: MutableState<Int>): Int = state.value

    /**
     * 设置当前 Banner 页面索引
     */
    fun initPulseState(state: MutableState<Int>, index: Int) {
        state.value = index
    }

    fun AnimatedContentTransitionScope<Int>.bannerPageTransform(): ContentTransform {
        // Moving to a higher index slides the new page in from below and the old page out the top.
        // Moving back reverses both directions.
        return if (targetState > initialState) {
            (slideInVertically { it } + fadeIn()) togetherWith
                    (slideOutVertically { -it } + fadeOut())
        } else {
            (slideInVertically { -it } + fadeIn()) togetherWith
                    (slideOutVertically { it } + fadeOut())
        }
    }

    /**
     * 深色背景色
     */
    val DarkBackgroundColor = Color.parseColor("#FF242020")
    val condensedFontFamily = FontFamily(Font(Id.misans_condensed_expanded))

    /**
     * 计算 Banner 视差偏移量
     */
    @Composable
    private fun rememberBannerParallaxOffset(isPaused: Boolean): Float {
        val ctx = LocalContext.current

        val config = LocalConfiguration.current
        val isTablet = AppHelper.isSquareScreen()
        val isTableLandscape = isTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val view = LocalView.current
        val rotation = view.display?.rotation ?: Surface.ROTATION_0

        val state = remember { mutableStateOf(0f) }

        // 使用可复用的 registerTiltSensor()，传入当前状态组合
        DisposableEffect(ctx, isPaused, isTableLandscape, rotation) {
            registerTiltSensor(isPaused, ctx, state, isTableLandscape, rotation, this)
        }

        return readFloatState(state)
    }

    /**
     * 读取布尔状态。
     */
    fun getBooleanState(state: MutableState<Boolean>): Boolean = state.value

    /**
     * 写入布尔状态。
     */
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    /**
     * 注册页面可见性回调，dispose 时移除。
     */
    fun registerBannerEffect(
        hkPageField: CommunityContentViewModel,
        currentPage: Int,
        pageIndex: Int,
        isInCurrentComposition: MutableState<Float>,
        disposableEffectScope: DisposableEffectScope
    ) : DisposableEffectResult {
        val page = BannerPageVisibility(
            hkPageField,
            currentPage,
            pageIndex,
            isInCurrentComposition
        )
        // Add and remove share one lock, so the shared list is never changed by both at once.
        synchronized(getLock()) {
            getHiddenItems().add(page)
        }
        return object : DisposableEffectResult {
            /**
             * Dispose removes exactly the instance that was added above.
             */
            override fun dispose() {
                synchronized(getLock()) {
                    // 移除监听器
                    getHiddenItems().remove(page)
                }
            }
        }
    }

    /**
     * 测量 Banner 行：最大宽度两侧各放宽 size 后测量子项。
     */
    fun measureBannerRow(
        size: Dp,
        measureScope: MeasureScope,
        measurables: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val px = with(measureScope) { size.roundToPx() }
        // The width is loosened by size on each side. For example, 16dp at density 2 gives 32px,
        // so maxWidth grows by 64px.
        val overflowPx = px * 2
        val loosened = measureScope.run {
            constraints.copy(maxWidth = constraints.maxWidth + overflowPx)
        }
        val placeable = measurables.measure(loosened)
        return measureScope.env(placeable)
    }

    fun MeasureScope.env(placeable: Placeable): MeasureResult {
        val width = placeable.width
        val height = placeable.height
        // The layout takes the child's own size, which can be wider than the incoming maxWidth.
        return layout(width, height) {
            placeBannerRow(placeable)
        }
    }

    /**
     * 将子项放在原点。
     */
    fun Placeable.PlacementScope.placeBannerRow(placeable: Placeable) {
        place(placeable, x = 0, y = 0)
    }

    fun onBannerClickStopPlay(
        states: Map<Int, () -> Int>,
        pageIndex: Int,
        context: Context,
        scope: CoroutineScope,
        vo: BannerVO
    ) {
        // A page with no visibility provider is reported as 0.
        val isVis = states[pageIndex]?.invoke() ?: 0
        // Playback is stopped with reason "click" before the click is handled and navigation
        // starts.
        HomeTrackPlay.stopPlay(isVis, "click")
        BannerPageHelper.onBannerClick(context, scope, vo, pageIndex, false)
    }

    fun translateLayerLeft(parallax: Float, graphicsLayer: GraphicsLayerScope) {
        // The near layer moves 35px per unit of parallax, so a parallax of 0.5 shifts it -17.5px.
        graphicsLayer.translationX = -(parallax * 35)
    }

    fun translateLayerFar(parallax: Float, graphicsLayer: GraphicsLayerScope) {
        // The far layer moves 60px per unit, faster than the near layer, so a parallax of 0.5
        // shifts it -30px.
        graphicsLayer.translationX = -(parallax * 60)
    }
}
