/*
 * Guide banner with a collect icon that inflates its layout at construction and starts gone,
 * transparent and with the icon hidden. show(true) slides it in from hiddenOffset while fading in
 * over 300ms, then fades the icon in over 200ms, fires onShown, schedules the automatic hide and
 * logs an exposure event; show(false) hides it at once. The private hide, reached only through the
 * scheduled runnable, fades and slides back to hiddenOffset over 200ms before going gone.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.track.OneTrackAnalytics

import app.config.RemoteConfigManager
import app.binding.ViewCollectGuideBinding
import res.R.drawable as DrawableRes2
import res.R.layout as LayoutRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class CollectGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: ViewCollectGuideBinding
    private val autoHideRunnable = Runnable { hide() }
    var onShown: (() -> Unit)? = null
    var onHidden: (() -> Unit)? = null

    init {
        binding = ViewCollectGuideBinding.bind(inflate(context, LayoutRes.view_collect_guide, this) as ViewGroup)

        setBackgroundResource(DrawableRes2.bg_collect_guide)

        // 初始状态：隐藏
        visibility = GONE
        alpha = 0f
        binding.ivCollect.alpha = 0f
    }

    fun show(withIcon: Boolean, delay: Long = 5000) {
        cancelPending()
        if (withIcon) {
            // 应用收起偏移：按配置取 142dp 或 132dp
            translationX = hiddenOffset.toFloat()
            alpha = 0f
            binding.ivCollect.alpha = 0f
            visibility = VISIBLE
            // 1. 引导文案+边框 从右侧滑入
            animate().translationX(0f).alpha(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 2. 收藏图标 淡入
                    binding.ivCollect.animate().alpha(1f).setDuration(200).start()
                    onShown?.invoke()
                }
            }).start()

            // With the default 5000ms the hide is posted at 5500ms, so the banner stays for the
            // full delay after the 300+200ms entrance.
            if (delay > 0) postDelayed(autoHideRunnable, delay + 500)
            CoroutineScope(Dispatchers.Main).launch {
                OneTrackAnalytics.track("new_user_guide_expose", mapOf("guide_type" to "click_collect", "page" to "detail"))
            }
        } else {
            // Skips animation and calls onHidden even when the view was already gone.
            visibility = GONE
            onHidden?.invoke()
        }
    }

    /**
     * Computed once at construction and declared after init, so the init block must not use it; it
     * would still read 0 there.
     */
    val hiddenOffset = if (RemoteConfigManager.isMmkvReady()) ConvertUtils.dp2px(132f + 10f) else ConvertUtils.dp2px(132f)

    private fun hide() {
        cancelPending()
        // Only the container alpha fades; the icon keeps alpha 1 until the next show resets it.
        animate().setListener(null).alpha(0f).translationX(hiddenOffset.toFloat()).setDuration(200).withEndAction {
            visibility = GONE
            onHidden?.invoke()
        }.start()
    }

    private fun cancelPending() {
        removeCallbacks(autoHideRunnable)
        animate().cancel()
        binding.ivCollect.animate().cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelPending()
    }
}
