package app.homescreen

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewModelScope
import app.device.AppHelper
import app.res.R
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

// 暗色背景色值 #FF242020
private val DarkBackgroundColor = Color.parseColor("#FF242020")

// misans_condensed_expanded 字体族
private val condensedFontFamily = FontFamily(Font(R.font.misans_condensed_expanded))

/**
 * 轮播图 Banner 的视频播放器容器
 *
 * @param viewModel 页面 ViewModel，用于判断页面是否可见及是否为循环模式
 * @param videoUrl 视频地址
 * @param width 预期宽度（用于计算宽高比）
 * @param height 预期高度
 * @param visible 当前 item 的视频是否可见
 * @param loop 是否单视频循环播放
 * @param onPlayingChanged 播放状态变化回调
 * @param onProgress 提供读取播放进度的函数
 * @param onVideoComplete 播放完成且非循环模式时回调
 */
@Composable
fun VideoPlayerView(
    viewModel: CommunityContentViewModel,
    videoUrl: String,
    width: Int,
    height: Int,
    modifier: Modifier = Modifier,
    visible: Boolean,
    loop: Boolean,
    onPlayingChanged: (Boolean) -> Unit = {},
    onProgress: ((() -> Int) -> Unit) = {},
    onVideoComplete: () -> Unit
) {
    val shouldPlay = viewModel.isFragmentVisible() && visible

    val player = remember {
        Player.Builder(Utils.getApp())
            .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
            .setMediaPlayerFactory(Media3ExoPlayerFactory(OkHttpClient()))
            .setAttachMode(DefaultAttachMode())
            .setLoopWhenComplete(false)
            .setPlayWhenReady(false)
            .build()
            .also { p ->
                p.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
                    // The player's own loop-on-complete is off. In banner loop mode the video
                    // rewinds and replays here, and the completion callback is skipped.
                    override fun onCompletion(mp: IMediaPlayer) {
                        if (viewModel.isBannerLoopMode()) {
                            p.seekTo(0)
                            p.play()
                        } else {
                            onVideoComplete()
                        }
                    }
                })
            }
    }

    LaunchedEffect(loop) { player.setLoop(loop) }

    val getProgress = { player.getPlayProgressPercent() }

    LaunchedEffect(shouldPlay) {
        if (shouldPlay) {
            player.play()
        } else {
            player.pause()
            // Leaving the page rewinds the video and reports the stop with no reason. If the page
            // is still visible, this item was swiped away.
            if (!viewModel.isFragmentVisible()){
                player.seekTo(0)
                HomeTrackPlay.stopPlay(getProgress())
            } else {
                HomeTrackPlay.stopPlay(getProgress(), "swipe")
            }
        }
        onPlayingChanged(shouldPlay)
    }
    // Registered once for the whole composition. onProgress receives the reader function rather
    // than a value.
    DisposableEffect(Unit) {
        val listener = object : Player.OnPlayerListener() {
            override fun onPlayerPercentChanged(player: IMediaPlayer?, percent: Double, secondary: Int) {
                onProgress(getProgress)
            }
        }
        player.addOnPlayerListener(listener)
        onDispose { player.removeOnPlayerListener(listener) }
    }
    // update 仅在 width/height 变化时重新执行，post 保证布局完成后再适配子 View 比例
    AndroidView(
        factory = { ctx ->
            player.create(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                player.setUrl(videoUrl)
                // Starts playback at once if the item should already be playing when its view is
                // created.
                if (shouldPlay) player.play()
            }
        },
        modifier = modifier,
        update = { container ->
            fitChildAspectRatio(width, height, container)
        }
    )
}

private fun fitChildAspectRatio(width: Int, height: Int, container: FrameLayout) {
    // Posted so the container has been measured before its width and height are read.
    container.post {
        container.getChildAt(0)?.let { child ->
            val parentW = container.width
            val parentH = container.height
            // Ratio of the requested size, e.g. 1080×1920 gives 0.5625. If either side is zero or
            // negative, the child is left unchanged.
            val itemRatio = width.takeIf { it > 0 && height > 0 }?.let { w -> w.toFloat() / height }
                ?: return@post
            // With no measured height, the parent ratio equals the item ratio, so the height
            // branch runs and the size clamps to 0.
            val parentRatio = if (parentH > 0) parentW.toFloat() / parentH else itemRatio

            // A wider item fills the parent's width, and a taller one fills its height, so the
            // whole frame stays visible. With a 1000×1000 parent and a 0.5625 item, the child
            // becomes 562×1000.
            val (targetW, targetH) = if (itemRatio > parentRatio) {
                parentW to (parentW / itemRatio).toInt()
            } else {
                (parentH * itemRatio).toInt() to parentH
            }
            child.layoutParams = child.layoutParams.apply {
                this.width = targetW.coerceAtLeast(0)
                this.height = targetH.coerceAtLeast(0)
            }
            container.requestLayout()
        }
    }
}

/**
 * 取模结果始终与除数同号；除数为 0 时原样返回，避免除零
 */
fun floorModOrSelf(value: Int, divisor: Int): Int {
    if (divisor == 0) {
        return value
    }
    // The result has the sign of the divisor, so -1 with divisor 5 gives 4.
    return value.mod(divisor)
}

/**
 * Banner 的卡片样式名，用于埋点
 */
fun bannerCardType(vo: BannerVO): String {
    // A visual card needs both vertical posters and takes precedence over bannerType.
    if (!AppHelper.isVisualCardDisabled()
        && !vo.vertBackPoster.isNullOrEmpty()
        && !vo.vertFrontPoster.isNullOrEmpty()
    ) {
        return "visual_card"
    }
    return when {
        vo.bannerType == 3 -> "banner_operate"
        vo.bannerType == 2 -> "banner_operate_topic"
        else -> "banner_carousel"
    }
}

// ==================== 埋点上报 ====================

/**
 * 带上上一页信息与 Banner 埋点参数，进入 Banner 对应的详情
 */
fun trackBannerEvent(context: Context, scope: CoroutineScope, vo: BannerVO, position: Int, z: Boolean) {
    val pageInfo = OneTrackAnalytics.lastPageInfo()
    val trackParams = vo.toTrackParams()
    val params = mutableMapOf<String, Any?>("page" to pageInfo?.get("page"))
    // Track params are added after "page", so a "page" key in them replaces the previous page.
    params.putAll(trackParams)
    val oneId = vo.oneId
    // Color.parseColor throws on a malformed color string. A null color is skipped.
    val bgColor = vo.vertPosterBgColor?.let { Color.parseColor(it) }
    val btnColor = vo.vertPosterBtnColor
    navigateToBannerDetail(
        context,
        scope,
        oneId,
        bgColor,
        btnColor?.let { Color.parseColor(it) },
        z,
        params
    )
}

/**
 * 打开热榜页，定位到 Banner 对应的榜单与名次
 */
fun openHotList(context: Context, vo: BannerVO) {
    val rankType = vo.shortPlayRankInfo?.rankTypeCode ?: 0
    val currentRank = vo.shortPlayRankInfo?.currentRank ?: 1
    // The rank is 1-based and the index is 0-based. Missing rank info opens list type 0 at index
    // 0.
    HotListActivity.start(context, rankType, currentRank - 1)
}

fun trackBannerShowWithInfo(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
    val viewModelScope = viewModel.viewModelScope
    trackBannerEvent(context, viewModelScope, data, position, false)
}

fun openBannerDetailByClick(context: Context, viewModel: CommunityContentViewModel, item: BannerVO, position: Int) {
    trackBannerEvent(context, viewModel.viewModelScope, item, position, false)
}

fun exposeBannerItem(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
    trackBannerEvent(context, viewModel.viewModelScope, data, position, false)
}

fun onBannerSwiped(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
    trackBannerEvent(context, viewModel.viewModelScope, data, position, false)
}

/**
 * 在 DisposableEffect 中注册旋转矢量传感器，把设备倾斜换算为偏移写入 [tiltState]
 * 未启用时把偏移置 0；无传感器时不注册；销毁时注销监听
 */
private fun DisposableEffectScope.registerTiltSensor(
    enabled: Boolean,
    context: Context,
    tiltState: MutableState<Float>,
    invert: Boolean,
    maxOffset: Int
): DisposableEffectResult {
    // When disabled, the offset resets to 0 and there is nothing to release.
    if (!enabled) {
        tiltState.value = 0f
        return onDispose { }
    }
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    if (sensorManager != null && rotationSensor != null) {
        // Allocated once and reused on every sensor event.
        val rotationMatrix = FloatArray(9)
        val rotationMatrix2 = FloatArray(9)
        val orientationAngles = FloatArray(3)

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                // Remaps the axes so the angles are measured with the screen held upright.
                SensorManager.remapCoordinateSystem(
                    rotationMatrix,
                    SensorManager.AXIS_X,
                    SensorManager.AXIS_Z,
                    rotationMatrix2
                )
                SensorManager.getOrientation(rotationMatrix2, orientationAngles)

                val rollDeg = Math.toDegrees(orientationAngles[2].toDouble()).toFloat()
                // A roll of -90..90 degrees maps to -1..1 times maxOffset, and anything beyond is
                // clamped. For example, 45° with maxOffset 20 gives 10.
                val offset = (rollDeg / 90f).coerceIn(-1f, 1f) * maxOffset
                tiltState.value = if (invert) -offset else offset
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }

        sensorManager.registerListener(
            listener,
            rotationSensor,
            SensorManager.SENSOR_DELAY_GAME
        )

        return onDispose {
            sensorManager.unregisterListener(listener)
        }
    }
    // With no sensor available, the current offset is kept as it is.
    return onDispose { }
}
