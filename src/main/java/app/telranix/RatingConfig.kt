/*
 * Keeps rating-dialog and guide-prompt state in a dedicated single-process MMKV store, plus an
 * in-memory target episode count. Two guides are suppressed permanently by boolean flags. The
 * rating dialog and the collect guide are throttled by a saved timestamp that blocks them for one
 * week. Ratings are recorded per drama under the fixed prefix plus the drama id. The target
 * episode is derived from the total episode count and is not persisted, so it starts at 8 in every
 * new process.
 */
package app.telranix

import com.tencent.mmkv.MMKV

/**
 * 评分系统配置与状态管理类。
 * 聚焦配置管理与引导/评分弹窗的展示节流。
 */
object RatingConfig {

    /**
     * 核心评分的底层存储引用，暴露给需要存取长时系统状态的入口。
     */
    val store: MMKV by lazy { MMKV.mmkvWithID("rating_episode_mmkv", MMKV.SINGLE_PROCESS_MODE) }

    private const val keyRatingLastShowTime = "rating_last_show_time"
    private const val keyCollectGuideLastShowTime = "collect_guide_last_show_time"
    private const val keyBrandFollowGuideShown = "brand_follow_guide_shown"
    private const val keyDoubleTapCollectGuideShown = "double_tap_collect_guide_shown"
    private const val prefPrefix = "drama_rated_"

    /**
     * Seven days in milliseconds, 604,800,000.
     */
    private const val ONE_WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000

    // 内存级的动态集数枢纽，初始化为默认值 8
    var targetEpisodes: Int = 8
        private set
    // 集数上限，默认 20
    var episodeLimit: Int = 20
        private set

    /** 重置钩子，当前为空实现 */
    fun onReset() {
    }

    /** 是否已展示过品牌追剧顶栏引导（无时效，永久抑制） */
    val isBrandFollowGuideShown: Boolean get() = store.getBoolean(keyBrandFollowGuideShown, false)

    /** 记录已展示品牌追剧顶栏引导 */
    fun markBrandFollowGuideShown() { store.putBoolean(keyBrandFollowGuideShown, true) }

    /** 查询当前剧集是否已评分 */
    fun isDramaRated(oneId: String): Boolean = store.getBoolean("$prefPrefix$oneId", false)

    /** 标记当前剧集已成功提交评分 */
    fun markDramaRated(oneId: String) { store.putBoolean("$prefPrefix$oneId", true) }

    /**
     * 记录已成功展示应用评分弹窗。
     */
    fun markRatingShown() {
        store.putLong(keyRatingLastShowTime, System.currentTimeMillis())
    }

    /**
     * 查询评分弹窗时效节流，统一锁定 1 周免打扰窗口。
     */
    fun isRatingRecentlyShown(): Boolean {
        val last = store.getLong(keyRatingLastShowTime, 0L)
        // Zero is the read default, meaning the dialog has never been recorded as shown.
        if (last == 0L) return false
        val now = System.currentTimeMillis()
        // A stored time later than now, for instance after the device clock moved back, is removed
        // and treated as never shown, so it cannot block the dialog until the clock catches up.
        if (last > now) {
            store.remove(keyRatingLastShowTime)
            return false
        }
        // Shown six days ago gives true; exactly seven days ago gives false.
        return now - last < ONE_WEEK_MILLIS
    }

    /**
     * 记录已成功展示追剧收藏操作教学通知。
     */
    fun markCollectGuideShown() {
        store.putLong(keyCollectGuideLastShowTime, System.currentTimeMillis())
    }

    /**
     * 查询收藏教学告知条时效节流，统一锁定 1 周免打扰窗口。
     */
    fun isCollectGuideRecentlyShown(): Boolean {
        val last = store.getLong(keyCollectGuideLastShowTime, 0L)
        if (last == 0L) return false
        val now = System.currentTimeMillis()
        // Same future-timestamp handling as the rating throttle, applied to the collect guide key.
        if (last > now) {
            store.remove(keyCollectGuideLastShowTime)
            return false
        }
        return now - last < ONE_WEEK_MILLIS
    }

    /** 记录已展示双击收藏引导教学（无时效，永久抑制） */
    fun markDoubleTapGuideShown() { store.putBoolean(keyDoubleTapCollectGuideShown, true) }

    /** 双击收藏教学通知是否已展示过 */
    val isDoubleTapGuideShown: Boolean get() = store.getBoolean(keyDoubleTapCollectGuideShown, false)

    /**
     * 判断当前集数是否触达预设的目标集数末位。
     */
    fun isTargetEpisodeCount(count: Int): Boolean = count == targetEpisodes

    /**
     * 注入并预计算基于当前总集数的动态评分门槛。
     * 取总集数的一半（向下取整），最少 4 集（例如 8 集→取 4 集评分点，16 集→取 8 集评分点）。
     */
    fun updateTargetCount(count: Int) {
        if (count > 0) {
            // Halves with integer division and never goes below 4: a total of 7 gives 3, raised to
            // 4; 16 gives 8. A zero or negative total leaves the previous target unchanged.
            targetEpisodes = (count / 2).coerceAtLeast(4)
            android.util.Log.d("RatingConfig", "【评分配置】动态计算目标集数: 总集数=$count, 目标集数=$targetEpisodes")
        }
    }

}
