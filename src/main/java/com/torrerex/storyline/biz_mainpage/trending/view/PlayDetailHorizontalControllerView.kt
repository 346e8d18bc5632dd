package com.torrerex.storyline.biz_mainpage.trending.view

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.PlayerLayoutBinding
import app.telranix.RatingManager
import com.torrerex.dependencies.utils.TimeConvertUtil
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.IOnSeekListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import res.R.layout as LayoutRes

/**
 * 播放详情页 - 横屏播放控制视图
 *
 * The landscape controls of a detail card: the holder adds it over the card, shows it instead of
 * [PlayDetailControllerView] in full screen and feeds it the same duration, progress and episode.
 */
class PlayDetailHorizontalControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: PlayerLayoutBinding

    /** The landscape comment panel that the holder opens on the right side. */
    var rightCommentDialog: Dialog? = null

    /** Any other dialog opened from the landscape controls; rotating back to portrait closes it. */
    var curDialog: Dialog? = null

    var ratingManager: RatingManager? = null

    var mOnSeekListener: IOnSeekListener? = null

    /**
     * Launches run on the main thread, so they may touch views and the rating manager.
     */
    private val scope = MainScope()
    private var mDuration: Long = 0
    private var currentMedia: ShortVideoEpisodeVOEntity? = null

    init {
        inflate(context, LayoutRes.player_layout, this)
        // Binds to the children just inflated into this view.
        binding = PlayerLayoutBinding.bind(this)
        // Like the portrait seek bar, it stays disabled until a positive duration is known.
        binding.seekbarHorizontal.isEnabled = false
        binding.seekbarHorizontal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the time labels here; updateProgress updates them for
                // playback.
                if (fromUser) showPosition(positionOf(seekBar))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mOnSeekListener?.onSeekStart()
                ratingManager?.onSeekStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // With no positive duration the listener gets -1 and the rating manager is not
                // told; setDuration never disables the bar once enabled.
                val pos = if (mDuration > 0) positionOf(seekBar) else -1L
                mOnSeekListener?.onSeekCompletion(pos.toInt())
                if (pos >= 0) ratingManager?.onSeekFinished(pos)
            }
        })
    }

    /**
     * Example: progress 250 of max 1000 with 120000 ms duration gives 30000 ms.
     */
    private fun positionOf(seekBar: SeekBar): Long =
        (seekBar.progress * 1f / seekBar.max * mDuration).toLong()

    private fun showPosition(positionMs: Long) {
        binding.tvCurrentPosition.text = TimeConvertUtil.mills2String(positionMs)
        binding.tvDuration.text = TimeConvertUtil.mills2String(mDuration)
    }

    /**
     * 设置视频总时长
     */
    fun setDuration(newDuration: Long?) {
        // Null keeps the previous duration; zero or negative is stored but does not enable the
        // bar.
        if (newDuration != null) {
            mDuration = newDuration
            if (mDuration > 0) {
                binding.seekbarHorizontal.isEnabled = true
            }
        }
    }

    /**
     * 根据播放位置更新进度条和时间
     */
    fun updateProgress(positionMs: Long) {
        // Skipped while the user drags, so playback does not pull the thumb away from the finger.
        if (mDuration > 0 && positionMs >= 0 && !binding.seekbarHorizontal.tracking) {
            // Long arithmetic before dividing: 30000 * 1000 / 120000 = 250, with no Int overflow
            // on long videos.
            binding.seekbarHorizontal.progress = (positionMs * binding.seekbarHorizontal.max / mDuration).toInt()
            showPosition(positionMs)
        }
    }

    /**
     * 从播放历史恢复进度
     */
    fun restoreProgress(positionMs: Long) {
        updateProgress(positionMs)
    }

    /**
     * Playback position of an episode, for the plot-rating card of the rating episode.
     */
    fun updatePlayPosition(playOrder: Int, positionMs: Long) {
        // Reported only while the landscape controls are visible.
        if (visibility == VISIBLE) {
            ratingManager?.onPositionChanged(playOrder, positionMs)
        }
    }

    fun getCurEpisode(): ShortVideoEpisodeVOEntity? = currentMedia

    /**
     * 设置当前剧集数据
     */
    fun setEpisodeData(episode: ShortVideoEpisodeVOEntity?) {
        currentMedia = episode
        binding.tvTitle.text = episode?.title ?: ""
        binding.tvHorizontalEps.text = episode?.let { "第${it.playOrder}集" } ?: ""
        // The card is only built for a signed-in viewer, as the portrait controller does.
        scope.launch {
            // Created once, on the first non-null episode seen while signed in; a later sign-in
            // takes effect on the next episode set.
            if (ratingManager == null && episode != null && AccountManager.isLogin()) {
                ratingManager = RatingManager(binding.ratingLayout, true, { })
            }
            // Also called with a null episode once the manager exists.
            ratingManager?.bindEpisode(episode, null)
        }
    }

    fun setEpisodeLoading(visible: Boolean) {
        if (visible) {
            binding.lottieLoading.visibility = VISIBLE
            binding.lottieLoading.playAnimation()
        } else {
            binding.lottieLoading.visibility = GONE
            binding.lottieLoading.cancelAnimation()
        }
    }

    /**
     * 显示顶部、时间和底部操作栏
     */
    fun showFloatingViews() {
        floatingViews().forEach { it.visibility = VISIBLE }
    }

    /**
     * 隐藏顶部、时间和底部操作栏
     */
    fun hideFloatingViews() {
        floatingViews().forEach { it.visibility = GONE }
    }

    private fun floatingViews(): List<View> = listOf(
        binding.lyHorizontalTopAction,
        binding.lyHorizontalTimeAction,
        binding.layoutHorizontalBottomAction,
        binding.layoutSeek,
    )

    /**
     * 传感器转到横屏
     */
    fun onLandscape() {
        onShow()
    }

    /**
     * 点击全屏按钮进入横屏
     */
    fun onEnterFullScreen() {
        onShow()
    }

    fun onShow() {
        Log.d("HorizontalController", "onShow")
        showFloatingViews()
        ratingManager?.resumeAndShow()
    }

    /**
     * Back to portrait: the landscape dialogs and the rating card go with the controls.
     */
    fun onHide() {
        Log.d("HorizontalController", "onHide")
        curDialog?.dismiss()
        curDialog = null
        rightCommentDialog?.dismiss()
        // rightCommentDialog keeps its reference after dismiss, while curDialog is cleared.
        ratingManager?.hideSilently(false)
    }

    fun stopRatingManager() {
        // Resets the rating state; onHide only hides it.
        ratingManager?.reset()
    }
}
