/*
 * Drives a rating popup hosted in a ComposeView from playback position updates: it shows once the
 * configured episode passes its configured second and hides once that 10-second window is over. It
 * also hides on episode change, seek, blocking, clear mode, user close, or 2 seconds after a score
 * is picked. Every entry point shares the flags isShowing, isDismissed, isBlocked, isSeeking and
 * isClear, so their order matters. bindEpisode supplies the episode whose oneId drives the
 * already-rated check and the tracking fields, and it recomputes isDismissed. Each visible hide
 * sets isDismissed and calls RatingConfig.markRatingShown, which blocks further shows for the
 * current binding.
 */
package app.telranix

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import res.R
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import trending.view.RatingScreen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onCloseClick runs only from hideRating, and only when the popup was actually visible;
 * hideSilently and reset never invoke it.
 */
class RatingManager(
    private val ratingContainer: ComposeView,
    private val isLandscape: Boolean = false,
    private val onCloseClick: (isUser: Boolean) -> Unit,
    private val onRated: ((Int) -> Unit)? = null,
    private val onVisibilityChanged: ((Boolean) -> Unit)? = null
) {

    companion object

    private val scope = MainScope()
    private var isShowing = false

    private var isDismissed = false

    private var isBlocked = false
    private var ratingValue = 0

    private var episode: ShortVideoEpisodeVOEntity? = null

    /**
     * A new map is built on every read, so the keys each event adds with apply never carry over
     * into later events; it is empty while no episode is bound.
     */
    private val trackParams: MutableMap<String, Any>
        get() {
            val map = LinkedHashMap<String, Any>()
            episode?.let { map.putAll(it.toTrackParams()) }
            return map
        }
    private var pendingEpisodeIndex = -1
    private var lastPositionMs = 0L
    private var isSeeking = false
    private var isClear = false
    private var hideTimeMs = 0L
    private var lastToastTimeMs = 0L
    /**
     * This is Compose state read by RatingScreen, holding milliseconds past the target, e.g.
     * position 33500 with a 30-second target gives 3500.
     */
    private var ratingProgress by mutableIntStateOf(0)

    private val existsEpisode: Int get() = RatingConfig.targetEpisodes
    private val targetSeconds: Int get() = RatingConfig.episodeLimit

    init {
        bindContent()
        Log.d("RatingManager", "【评分】RatingManager 初始化，目标: 第${existsEpisode}集第${targetSeconds}秒")
    }

    private fun bindContent() {
        // The container starts hidden; only showRating makes it visible.
        ratingContainer.visibility = View.GONE
        ratingContainer.setContent {
            RatingScreen(
                ratingValue = ratingProgress,
                onHeartClick = { score ->
                    onRatingSelected(score)
                    onRated?.invoke(score)
                },
                onCloseClick = { onUserClose() },
            )
        }
    }

    fun showRating() {
        Log.d("RatingManager", "showRating $isShowing")
        // The guard stops repeated position updates inside the window from re-sending the expose
        // event and restarting the slide-in animation.
        if (isShowing) return

        scope.launch {
            OneTrackAnalytics.track("function_popup_expose", trackParams.apply {
                put("popup_type", "plot_rating")
                put("page", "detail")
            })
        }

        isShowing = true
        ratingValue = 0
        ratingContainer.apply {
            visibility = View.VISIBLE
            alpha = 1f
            bringToFront()
        }
        val anim = AnimationUtils.loadAnimation(
            ratingContainer.context,
            if (isLandscape) R.anim.slide_in_bottom else R.anim.slide_in_left
        )
        ratingContainer.startAnimation(anim)
        onVisibilityChanged?.invoke(true)
    }

    fun hideRating(isUser: Boolean = false) {
        Log.i("RatingManager",  "hide rating $isShowing")
        // Because hideRating is a no-op while hidden, the many paths that call it (episode change,
        // seek, block) fire callbacks and markRatingShown only once per showing.
        if (!isShowing) return
        isShowing = false
        ratingContainer.visibility = View.GONE
        onVisibilityChanged?.invoke(false)
        onCloseClick(isUser)

        isDismissed = true
        RatingConfig.markRatingShown()
        if (isUser) scope.launch {
            OneTrackAnalytics.track("function_popup_click", trackParams.apply {
                put("popup_type", "plot_rating")
                put("click_position", "close")
                put("page", "detail")
            })
        }
    }

    fun hideSilently(isUser: Boolean) {
        // Same state changes as hideRating, but without onVisibilityChanged, onCloseClick or the
        // close tracking event.
        if (!isShowing) return
        isShowing = false
        ratingContainer.visibility = View.GONE

        isDismissed = true
        RatingConfig.markRatingShown()
    }

    fun replayCurrentEpisode() {
        // Replay leaves clear mode and re-evaluates at the last recorded position, using playOrder
        // 0 when no episode is bound.
        isClear = false
        onPositionChanged(episode?.playOrder ?: 0, lastPositionMs)
    }

    fun onPositionChanged(episodeNumber: Int, positionMs: Long) {
        // In teenager mode this returns before lastPositionMs is updated, so the stored position
        // stays stale.
        if (SettingUtils.Setting.isTeenagerMode()) return

        // While suppressed, the position is still recorded so resumeAndShow and
        // replayCurrentEpisode can re-check it later.
        if (isSeeking || isBlocked || isClear) {
            lastPositionMs = positionMs
            Log.d("RatingManager", "isSeeking $isSeeking isBlocked $isBlocked isClear $isClear")
            return
        }

        if (episodeNumber != existsEpisode) {
            Log.d("RatingManager", "【评分】不在目标episode $episodeNumber ")
            hideRating(false) // ⭐ 集变化直接停（目标集除外）
        }else {
            val targetMs = targetSeconds * 1000L

            val dramaId = episode?.oneId
            val isRated = dramaId?.let { RatingConfig.isDramaRated(it) } ?: false
            val canShow = !RatingConfig.isRatingRecentlyShown() && !isDismissed && !isRated

            // With targetSeconds 30 the window is 30000..40000 inclusive: 35000 shows with
            // progress 5000, 40001 goes to the else branch. When canShow is false nothing here
            // hides the popup.
            if (positionMs in targetMs..(targetMs + 10000L) && canShow && !PipService.isRunning() && !PlayBackService.isRunning()) {
                showRating()
                // The subtraction lies in 0..10000 inside the window, so toInt cannot overflow.
                val progress = (positionMs - targetMs).toInt()
                ratingProgress = progress
                Log.d("RatingManager", "progress $progress")

            }else if (canShow) {
                hideRating(false)
            }
        }
        lastPositionMs = positionMs
        Log.d("RatingManager", "previousPositionMs $positionMs")
    }

    fun onRatingSelected(score: Int) {
        ratingValue = score
        // Once dismissed, and hideRating always dismisses, a score is stored but the drama is not
        // marked rated and no event is tracked.
        if (isDismissed) return

        // ⭐ 标记已评
        episode?.oneId?.let { RatingConfig.markDramaRated(it) }

        scope.launch {
            OneTrackAnalytics.track("function_popup_click", trackParams.apply {
                put("popup_type", "plot_rating")
                put("click_position", "rating")
                // -1 maps to not_recommend, 1 to recommended, and any other score to average.
                put("rating", when (score) {
                    -1 -> "not_recommend"
                    1 -> "recommended"
                    else -> "average"
                })
                put("page", "detail")
            })

            CustomToastUtil.showActionToast(
                context = ratingContainer.context,
                message = "反馈成功，说说你的看法吧",
                actionText = "去评论",
                onActionClick = {
                    (ratingContainer.context as? PlayDetailActivity)?.markUserInteracted(true)

                    // 跳转到 DramaDetail
                    episode?.oneId?.let { oneId ->
                        DramaDetailActivity.start(
                            ratingContainer.context,
                            oneId,
                            null,
                            null,
                            true,
                            score
                        )
                    }

                    scope.launch {
                        OneTrackAnalytics.track("to_comment_click", trackParams.apply {
                            put("page", "detail")
                        })
                    }
                },
                duration = 1,
                // ⭐ 横屏显示在顶部
                gravity = if (isLandscape) Gravity.TOP else Gravity.BOTTOM,
                offsetDp = if (isLandscape) 60 else 216
            )
            // The popup stays up 2 seconds after the toast, then hides. If the user already closed
            // it, hideRating does nothing.
            delay(2000L)
            hideRating(false)
        }

        lastToastTimeMs = System.currentTimeMillis()

    }


    fun onSeekStarted() {
        // The flag is set first so that updates arriving before onSeekFinished are only recorded,
        // not acted on.
        isSeeking = true; hideRating()
    }

    fun onSeekFinished(positionMs: Long) {
        // The seek target is evaluated against the bound episode's playOrder, or 0 when none is
        // bound.
        isSeeking = false; onPositionChanged(episode?.playOrder ?: 0, positionMs)
    }

    fun onUserClose() {
        hideRating(true)
        Log.d("RatingManager", "【评分】用户点击关闭按钮")
    }

    fun blockRating() {
        // Blocking lasts until resumeAndShow clears it.
        isBlocked = true; hideRating(false)
    }

    fun enterClearMode() {
        isClear = true; hideRating(false)
    }

    fun resumeAndShow() {
        Log.d("RatingManager", "resumeAndShowRating $isBlocked $isDismissed $isShowing")
        // Only isBlocked is cleared here; clear mode and seeking stay in effect, and a dismissed
        // popup is not re-evaluated.
        isBlocked = false
        if (!isShowing && !isDismissed) onPositionChanged(
            episode?.playOrder ?: 0,
            lastPositionMs
        )
    }

    fun bindEpisode(ep: ShortVideoEpisodeVOEntity?, customClear: Boolean?) {
        this.episode = ep
        // A non-target episode hides any popup still visible from the previous binding.
        if (!RatingConfig.isTargetEpisodeCount(ep?.playOrder ?: 0)) {
            hideRating()
        }
        val isRated = ep?.oneId?.let { RatingConfig.isDramaRated(it) } ?: false
        // Each bind recomputes dismissal, so a fresh, unrated episode with customClear false or
        // null can show again even after an earlier dismissal.
        isDismissed = RatingConfig.isRatingRecentlyShown() || (customClear ?: false) || isRated
    }

    fun reset() {
        Log.d("RatingManager", "【评分】重置")
        // Resetting while visible counts as a showing and dismisses, just like a hide.
        if (isShowing) {
            isDismissed = true
            RatingConfig.markRatingShown()
        }
        // isClear, episode and (when hidden) isDismissed are left as they were, and no visibility
        // callback fires.
        isShowing = false; isBlocked = false; ratingValue = 0
        lastToastTimeMs = 0
        pendingEpisodeIndex = -1
        lastPositionMs = 0
        isSeeking = false
        hideTimeMs = 0
        ratingContainer.visibility = View.GONE
    }
}
