/*
 * Schedules time-stamped danmaku from a time-sorted list into up to four horizontal lanes, and
 * each lane has four reusable slots that its DanmakuTrack animates. On every composition a
 * SideEffect does three things. It resets everything when playback time jumps. It retries items in
 * the pending list at the current time. It then advances a cursor through allDanmaku, placing at
 * most one due item per pass. Placement picks the lane with the most free slots and passes it only
 * if that lane's timing gates allow, with the gates computed from text width, screen width and
 * speed. A tapped item is stored with its lane index, and the interaction controller positions
 * itself with getTrackY.
 */
package danmaku.ui

import android.text.TextPaint
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import danmaku.DanmakuActions
import danmaku.DanmakuPrefs
import kotlin.math.abs
import kotlin.math.ceil

/**
 * All placement state is remembered inside the BoxWithConstraints below. When the switch is off
 * that block leaves composition and its state is forgotten, so turning the switch back on starts
 * with empty slots and the cursor at zero.
 */
@Composable
internal fun InteractiveDanmakuOverlay(
    timeMs: Long, // Current playback time
    isPaused: Boolean, // Pause from UI interaction
    speed: Float,
    isPlaying: Boolean,
    allDanmaku: SnapshotStateList<DanmakuItem>,
    onItemClick: ((DanmakuItem) -> Unit)? = null,
    modifier: Modifier = Modifier,
    /**
     * 不透明度
     */
    opacity: Float = 1f,
    displayMode: Int = 3, // 弹幕显示模式
    lanes: Int = 1,
    fontSizeLevel: Int = 3, // 弹幕字体大小等级
    viewModel: DanmakuViewModel,
    onClose: (() -> Unit)? = {},
    /**
     * 最大显示条数
     */
    maxCount: Int,
    fontSize: Float,
    episode: ShortVideoEpisodeVOEntity? = null
) {
    val switchState = DanmakuPrefs.instance.getSwitchState().value
    if (!switchState) return

    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        val density = LocalDensity.current
        val context = LocalContext.current

        // This is the width in dp, truncated to an Int. It is 0 before the box has been measured,
        // and the SideEffect skips all placement while it is 0.
        val screenWidthDp = with(density) { constraints.maxWidth.toDp() }.value.toInt()

        // Holds the tapped item, the tap offset and the lane index. A non-null value is what the
        // interaction controller receives as itemInfo.
        val selectedInfo = remember { mutableStateOf<Triple<DanmakuItem, Offset, Int>?>(null) }
        // This id outlives selectedInfo: "show more" clears the selection but keeps this id until
        // the details sheet's callback runs, so the highlight stays on while the sheet is open.
        val detailsBottomSheetReviewId = remember { mutableStateOf<String?>(null) }

        // 用来记录当前正选中的reviewId，保证选中状态不闪烁
        val selectedReviewId =
            detailsBottomSheetReviewId.value

        // 4个车道，每个车道有 4 个占位 ItemState
        val slotStates = remember { List(4) { List(4) { DanmakuItemState() } } }

        // 每个车道的时间状态
        val tracksState = remember { List(4) { DanmakuLane() } }

        // The cursor into allDanmaku. Every entry before it has been placed, skipped as deleted,
        // expired or duplicate, or jumped over by a seek.
        val indexState = remember { mutableIntStateOf(0) }
        // It starts at the first timeMs, so the first SideEffect pass does not count as a seek.
        val lastFrameTimeState = remember { mutableStateOf(timeMs) }

        var lanesState = remember { mutableIntStateOf(lanes) }

        // Holds pending items that could not be placed yet. Every pass retries them before any new
        // item is taken from allDanmaku.
        val visibleItems = remember { mutableStateListOf<DanmakuItem>() }

        // 同步 Lanes 数量
        LaunchedEffect(lanes) {
            val oldLanes = lanesState.intValue

            if (lanes != oldLanes) {
                lanesState.intValue = lanes

                // 清理不需要的槽位
                if (lanes < 4) {
                    // Tracks are rendered and filled only for indices below lanes, so slots of
                    // hidden lanes are emptied here; otherwise stale items would reappear if the
                    // lane count grew again.
                    slotStates.subList(lanes, 4).forEach { laneSlots ->
                        laneSlots.forEach {
                            it.danmakuItem = null
                            it.isVisible = false
                        }
                    }
                }
                // 重置或调整轨道时间
                if (lanes < 4) {
                    // Zeroed times let a hidden lane accept an item immediately once it is shown
                    // again.
                    tracksState.subList(lanes, 4).forEach { lane ->
                        lane.nextAvailableTime = 0
                        lane.lastExitTime = 0
                    }
                } else if (lanes > oldLanes) {
                    // This branch runs only when lanes is 4 or more, because smaller counts take
                    // the branch above. New lanes are gated from the timeMs captured when this
                    // effect launched.
                    for (i in oldLanes until lanes) {
                        tracksState[i].nextAvailableTime = timeMs
                        tracksState[i].lastExitTime = timeMs
                    }
                }
            }
        }

        // ViewModel 变更：清理所有视觉效果（回到初始占位），之后每次会话重置再清理一次
        LaunchedEffect(viewModel) {
            SessionResetAction(slotStates, tracksState, timeMs, visibleItems, viewModel, lastFrameTimeState, indexState)()
        }

        // 新发送的弹幕进入待放置列表，下一帧放进车道
        LaunchedEffect(viewModel) {
            NewDanmakuAction(viewModel, visibleItems)()
        }

        // isPlaying 变化时，清除选中状态
        LaunchedEffect(isPlaying) {
            // This effect also runs on first composition, so both selection values start cleared,
            // and they are cleared again on every play/pause change.
            selectedInfo.value = null
            detailsBottomSheetReviewId.value = null
        }

        // 监听删除发生的时候，过滤掉已经删除的
        LaunchedEffect(viewModel) {
            // snapshotFlow emits each time the read set changes. Only the pending list is filtered
            // here; items already sitting in slots are left to their tracks.
            snapshotFlow { viewModel.deletedVisibleReviewIds }.collect { idsToDelete ->
                visibleItems.removeIf { item ->
                    idsToDelete.contains(item.reviewId)
                }
            }
        }

        //  统一的同步逻辑块，运行在 UI 线程
        SideEffect {
            // 获取当前真实的时间
            val currentTime = timeMs

            // Nothing can be measured against a zero-width track, so placement waits for a later
            // composition with a real width.
            if (screenWidthDp == 0) return@SideEffect

            // Seek 检测: 如果时间差过大或发生回溯，执行重置
            val isSeek = abs(currentTime - lastFrameTimeState.value) > 1000 || currentTime < lastFrameTimeState.value

            // A seek is a jump of more than 1000 ms or any step backwards. For example, with a
            // last time of 5000, 6200 and 4990 both reset, while 5500 does not. On reset every
            // lane is gated from the current time instead of its old schedule.
            if (isSeek) {
                Log.d("DanmakuDebug", "Seeking to $currentTime. Resetting state.")
                slotStates.forEach { laneSlots ->
                    laneSlots.forEach {
                        it.danmakuItem = null
                        it.isVisible = false
                    }
                }
                tracksState.forEach { lane ->
                    lane.nextAvailableTime = currentTime
                    lane.lastExitTime = currentTime
                }
                visibleItems.clear()

                // 查找开始索引
                var startIdx = allDanmaku.binarySearch { danmaku -> danmaku.time.compareTo(currentTime) }

                // binarySearch assumes allDanmaku is sorted by time. A miss returns -(insertion
                // point) - 1: with times 100, 200, 200, 200, 300 and time 250 it returns -5, which
                // becomes index 4. A hit may land on any equal entry, so the loop walks back to
                // the first one, for example from 2 to 1 for time 200.
                if (startIdx < 0) {
                    startIdx = -startIdx - 1
                } else {
                    while (startIdx > 0 && allDanmaku[startIdx - 1].time == currentTime) startIdx--
                }
                indexState.intValue = startIdx
            }

            // This is updated after the seek check, so the next pass compares against this pass's
            // time.
            lastFrameTimeState.value = currentTime

            // 以当前时间重新放置 visibleItems 中的弹幕，放置成功的移出列表
            val iterator = visibleItems.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Deleted pending items are dropped without being placed.
                if (item.isDeletedState.value) {
                    iterator.remove()
                    continue
                }
                // The slot receives a copy stamped with the current time; the original stays
                // pending until a placement succeeds.
                val adjustedItem = item.copy(time = currentTime)
                val placed = tryPlaceItem(displayMode, speed, fontSizeLevel, density, screenWidthDp, lanes, slotStates, tracksState, currentTime, adjustedItem)
                if (placed) iterator.remove()
            }

            // 处理待发弹幕
            var allocatedCount = 0
            val maxAllocationPerFrame = 1

            // Because the allocation limit is 1, a burst of items with the same time enters one
            // composition at a time.
            while (indexState.intValue < allDanmaku.size && allocatedCount < maxAllocationPerFrame) {
                val item = allDanmaku[indexState.intValue]

                if (item.isDeletedState.value) {
                    indexState.intValue++
                    continue
                }
                // The list is sorted, so the first future item means every later one is also in
                // the future.
                if (item.time > currentTime) break

                // 丢弃早已过期的
                if (currentTime - item.time > 5000) {
                    // For example, an item at 3000 reached at 8100 is more than 5000 behind and is
                    // skipped without being shown.
                    indexState.intValue++
                    continue
                }

                // The reviewId is matched against every slot, including hidden lanes, so an item
                // already on screen is never placed twice.
                val existsInSlots = slotStates.any { laneSlots ->
                    laneSlots.any { it.danmakuItem?.reviewId == item.reviewId }
                }
                if (existsInSlots) {
                    indexState.intValue++
                    continue
                }

                val placed = tryPlaceItem(displayMode, speed, fontSizeLevel, density, screenWidthDp, lanes, slotStates, tracksState, currentTime, item)
                // On failure the cursor does not advance, so the same item is retried on the next
                // composition.
                if (placed) {
                    indexState.intValue++
                    allocatedCount++
                } else break
            }
        }

        val danmakuHeight = laneHeight(fontSizeLevel, density)
        val laneGap = 16.dp
        val recommendTopSpace = 24.dp
        val danmakuHeightPx = with(density) { danmakuHeight.toPx() }
        val laneGapPx = with(density) { laneGap.toPx() }
        val recommendTopSpacePx = with(density) { recommendTopSpace.toPx() }
        // The tracks and the controller work in pixels, while placement math uses the dp width
        // from above.
        val screenWidth = with(density) { maxWidth.toPx() }

        // 布局
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = recommendTopSpace),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            for (laneIndex in 0 until lanes) {
                // The lane index doubles as the track index in the selection triple and in
                // getTrackY.
                val laneSlots = slotStates[laneIndex]
                val trackIndex = laneIndex

                // Memoize callbacks
                val onItemSelect = remember<(DanmakuItem, Offset) -> Unit>(trackIndex, onItemClick) {
                    { item: DanmakuItem, offset: Offset ->
                        selectedInfo.value = Triple(item, offset, trackIndex)

                        // 选中这个弹幕的reviewId，保证底部的选中高亮不闪烁
                        detailsBottomSheetReviewId.value = item.reviewId

                        onItemClick?.invoke(item)
                    }
                }

                // Apart from resets, this is the only place that frees a slot, making it eligible
                // again in tryPlaceInTrack when a track reports an item finished.
                val onSlotAnimatable = remember {
                    { slot: DanmakuItemState ->
                        slot.danmakuItem = null
                        slot.isVisible = false
                    }
                }

                DanmakuTrack(
                    slots = laneSlots,
                    reviewId = selectedReviewId,
                    trackWidth = screenWidth,
                    height = danmakuHeight,
                    speedLevel = displayMode,
                    speedScale = speed,
                    itemScale = opacity,
                    lane = fontSizeLevel,
                    onItemClick = onItemSelect,
                    onItemFinish = onSlotAnimatable,
                    pinned = isPaused
                )
                // The gap goes only between lanes, never after the last one. getTrackY
                // counts the same gaps.
                if (trackIndex < lanes - 1) {
                    Spacer(modifier = Modifier.height(laneGap))
                }
            }
        }

        // The conversion reruns only when the episode instance changes.
        val trackVODConverted = remember(episode) { episode?.toTrackParams() }

        // 车道底边位置 (px)
        val calculateTrackLayout = remember(danmakuHeightPx, laneGapPx, recommendTopSpacePx) {
            { trackIndex: Int ->
                getTrackY(danmakuHeightPx, laneGapPx, recommendTopSpacePx, trackIndex)
            }
        }

        // 弹幕交互控制器
        DanmakuInteractionController(
            itemInfo = selectedInfo.value,
            viewModel = viewModel,
            containerWidth = screenWidth,
            trackYProvider = calculateTrackLayout,

            onDismiss = {
                selectedInfo.value = null
                detailsBottomSheetReviewId.value = null
            },
            onLoginRequired = { onClose?.invoke() },
            onShowMoreClick = { danmakuItem ->
                selectedInfo.value = null
                DanmakuActions.instance.showDetailsSheet(
                    context,
                    viewModel,
                    danmakuItem,
                    maxCount,
                    fontSize,
                    onClose,
                    trackVODConverted
                ) {
                    // The highlight id is cleared only when this trailing callback of
                    // showDetailsSheet runs.
                    detailsBottomSheetReviewId.value = null
                }
            },
            index = maxCount,
            offsetY = fontSize,
            extras = trackVODConverted,
        )
    }
}

/**
 * logic for try placing the item in each lane
 */
private fun tryPlaceItem(
    displayMode: Int,
    speed: Float,
    fontSizeLevel: Int,
    density: Density,
    screenWidthDp: Int,
    lanes: Int,
    slotStates: List<List<DanmakuItemState>>,
    tracksState: List<DanmakuLane>,
    currentTime: Long,
    item: DanmakuItem
): Boolean {
    // The result is the level's base duration divided by speed; for example level 4 at speed 1.5
    // gives 5000.
    val selectedSpeed = getSpeedForLevel(displayMode, speed)
    // estimated width
    val width = measureItemWidth(item, fontSizeLevel, density)
    // The call passes width as frameTime, the duration as itemWidth and the screen width as
    // baseDelay. With width 100, duration 9500 and screen 360, the frame delay is 9500*360/460 =
    // 7434 and the step delay is 9500*130/460 = 2684.
    val frameDelay = computeFrameDelay(width, selectedSpeed, screenWidthDp)
    val stepDelay = computeStepDelay(width, selectedSpeed, screenWidthDp)

    // Sort lanes by available slots (descending).
    // We want to pick the lane with the MOST empty slots to balance load.
    val sortedIndices = (0 until lanes).sortedByDescending { index ->
        slotStates[index].count { it.danmakuItem == null }
    }

    // sortedByDescending is stable, so lanes with equal free slots are tried in index order.
    for (trackIndex in sortedIndices) {
        val placed = tryPlaceInTrack(tracksState, frameDelay, speed, currentTime, slotStates, item, stepDelay, selectedSpeed, trackIndex)
        if (placed) return true
    }
    return false
}

/**
 * 尝试在指定的车道放置弹幕，如果成功则返回 true，否则 false。
 */
private fun tryPlaceInTrack(
    tracksState: List<DanmakuLane>,
    frameDelay: Long,
    speed: Float,
    currentTime: Long,
    slotStates: List<List<DanmakuItemState>>,
    item: DanmakuItem,
    stepDelay: Long,
    selectedSpeed: Float,
    trackIndex: Int
): Boolean {
    val track = tracksState[trackIndex]
    // 计算防重叠缓冲间隔 (毫秒)
    val stepDelaySpeed = (frameDelay * speed).toLong()

    // 核心判断：如果当前时间早于该轨道的渲染完毕时间，说明前面有大面积重叠风险，直接跳过
    val canRenderDistance = currentTime < track.nextAvailableTime
    // The threshold uses the incoming item's frame delay against the previous item's exit time, so
    // a wider item gets a smaller delay and waits longer. Using the numbers above, after a
    // placement at 10000 the exit time is 19500, so this blocks until 12066.
    val canPlaceEarly = currentTime < track.lastExitTime - stepDelaySpeed

    // The lane is refused if either gate holds; in the example the next item needs time of at
    // least 12684.
    if (canRenderDistance.or(canPlaceEarly)) {
        return false
    }

    // 寻找该轨道下的空闲槽位
    val slot = slotStates[trackIndex].firstOrNull { it.danmakuItem == null }
    // A lane with all four slots taken fails here, and its timing state is left unchanged.
    if (slot != null) {
        // 初始化滑行数据
        slot.width = 0f
        slot.danmakuItem = item
        // 更新轨道状态
        track.nextAvailableTime = currentTime + (stepDelay * speed).toLong()
        // The next-available time is advanced by the step delay and the exit time by the full
        // duration. In the example these are 12684 and 19500.
        track.lastExitTime = currentTime + (selectedSpeed * speed).toLong()
        return true
    }
    return false
}

/**
 * A higher level means a shorter crossing time. A non-listed level uses the level 3 value, and the
 * division by speed applies to every branch.
 */
private fun getSpeedForLevel(level: Int, speed: Float): Float = when (level) {
    1 -> 14000f
    2 -> 11500f
    3 -> 9500f
    4 -> 7500f
    5 -> 5500f
    else -> 9500f
} / speed


/**
 * The font level maps to a dp size, which is turned into sp and back to pixels for the paint. The
 * result is in dp and rounded up.
 */
private fun measureItemWidth(item: DanmakuItem, fontSizeLevel: Int, density: Density): Int {
    val textSize = with(density) {
        when (fontSizeLevel) {
            1 -> 13.dp
            2 -> 15.dp
            3 -> 16.dp
            4 -> 18.dp
            5 -> 22.dp
            else -> 16.dp
        }.toSp()
    }
    val content = item.content
    // Merged items are measured with their " X n" suffix, so a merge count of 3 adds " X 3".
    val likeNum = if (item.mergeCount > 1) " X ${item.mergeCount}" else ""
    val text = content + likeNum
    // textSize is set on the shared paint before each measurement, so both steps stay inside one
    // lock.
    val textWidth = synchronized(textPaint) {
        textPaint.textSize = with(density) { textSize.toPx() }
        textPaint.measureText(text)
    }
    return with(density) {
        val likeWidth = (if (item.isLikeState.value) 28 else 0).dp.toPx()
        // 20 dp of padding and 28 dp for the like mark are added in pixels before converting back.
        // At density 2, 150 px of text gives (150+40)/2 = 95.
        ceil((textWidth + 20.dp.toPx() + likeWidth).toDp().value).toInt()
    }
}

/**
 * Shared by every call to measureItemWidth.
 */
private val textPaint = TextPaint()

// baseDelay 为 0 或负数时返回 0
private fun computeFrameDelay(frameTime: Int, itemWidth: Float, baseDelay: Int): Long {
    // The formula is itemWidth*baseDelay/(frameTime+baseDelay), which is the duration scaled by
    // the screen's share of screen plus text width.
    return baseDelay.takeIf { it > 0 }?.let {
        ((itemWidth * it) / (frameTime + it)).toLong()
    } ?: 0L
}

private fun computeStepDelay(frameTime: Int, itemWidth: Float, baseDelay: Int): Long {
    // The formula is itemWidth*(frameTime+30)/(baseDelay+frameTime). A non-positive baseDelay
    // returns itemWidth truncated.
    return baseDelay.takeIf { it > 0 }?.let {
        ((itemWidth * (frameTime + 30)) / (it + frameTime)).toLong()
    } ?: itemWidth.toLong()
}

/**
 * The levels match those in measureItemWidth, and an unknown level falls back to the level 3
 * height.
 */
private fun laneHeight(fontSizeLevel: Int, density: Density): Dp = when (fontSizeLevel) {
    1 -> 20.dp
    2 -> 22.33f.dp
    3 -> 26.33f.dp
    4 -> 29.3f.dp
    5 -> 34.3f.dp
    else -> 26.33f.dp
}

internal fun getTrackY(
    frameTime: Float,
    stepDelay: Float,
    screenWidth: Float,
    laneIndex: Int
): Float {
    // The overlay passes lane height, lane gap and top space in these positions, so the result is
    // the bottom edge of a lane. With 26, 16 and 24, lane 1 gives 2*26 + 16 + 24 = 92, which
    // matches the Column's padding, lanes and spacers.
    return (laneIndex + 1) * frameTime + laneIndex * stepDelay + screenWidth
}
