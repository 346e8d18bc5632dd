/*
 * Collect button for an immersive feed item, made of a static icon, two Lottie views and a count
 * label, all inflated from LayoutRes.immersive_collect and reached through GuideBinding.
 * Construction resizes the icons and trims the label spacing when the RemoteConfigManager flags
 * allow it. Attaching to a window sets the button's own bottom margin. Callers drive the state
 * through setCollected, which either swaps the drawable at once or plays lottieCollect and swaps
 * the drawable when that animation ends or is cancelled. The lottieGuide view is separate and is
 * controlled only by startCollectAnimation and stopGuideAnimation.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.DrawableRes2
import app.res.Strings
import com.airbnb.lottie.LottieAnimationView
import com.torrerex.dependencies.utils.FormatUtils
import app.config.RemoteConfigManager
import res.R.layout as LayoutRes
import app.binding.GuideBinding
import kotlin.math.roundToInt

class ImmersiveCollectButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: GuideBinding

    init {
        val view = inflate(context, LayoutRes.immersive_collect, this)
        binding = GuideBinding.bind(view as ViewGroup)
        // 动态设置图标尺寸
        if (RemoteConfigManager.isMmkvReady()) {
            val density = context.resources.displayMetrics.density
            // 44 dp in pixels, truncated by toInt: at density 2.625 this gives 115.5, stored as
            // 115. The icon and both Lottie views get this one square size.
            val size = (44 * density).toInt()

            // 设置图标尺寸
            (binding.ivImg.layoutParams as ViewGroup.LayoutParams).apply {
                width = size
                height = size
            }.also {
                // Reassigning layoutParams makes the view request a new layout; changing the
                // fields of the object alone would not.
                binding.ivImg.layoutParams = it
            }

            (binding.lottieCollect.layoutParams as ViewGroup.LayoutParams).apply {
                width = size
                height = size
            }.also {
                binding.lottieCollect.layoutParams = it
            }

            (binding.lottieGuide.layoutParams as ViewGroup.LayoutParams).apply {
                width = size
                height = size
            }.also {
                binding.lottieGuide.layoutParams = it
            }
        }
        // 去掉 tvCount 的上方间距
        if (RemoteConfigManager.isIconSpacingEnabled()) {
            (binding.tvCount.layoutParams as android.view.ViewGroup.MarginLayoutParams).apply {
                topMargin = 0
            }.also {
                binding.tvCount.layoutParams = it
            }
        }
    }

    fun startCollectAnimation() {
        binding.lottieGuide.run {
            visibility = VISIBLE
            // Rewinding to 0 makes each call replay the guide from the start instead of resuming
            // where an earlier run stopped.
            progress = 0f
            playAnimation()
        }
    }

    fun stopGuideAnimation() {
        binding.lottieGuide.run {
            cancelAnimation()
            visibility = GONE
        }
    }

    /**
     * 更新收藏状态
     * @param isCollected 是否已收藏
     * @param shouldAnimate 是否需要播放动画效果，默认为 false
     */
    fun setCollected(isCollected: Boolean, shouldAnimate: Boolean = false) {
        if (isCollected) {
            // 避免重复播放动画
            if (binding.lottieCollect.isAnimating && !shouldAnimate) return
            setCollectStyle(shouldAnimate)
        } else {
            showUncollected()
        }
    }

    private fun setCollectStyle(animate: Boolean) {
        if (animate) {
            val lottie = binding.lottieCollect
            binding.ivImg.visibility = INVISIBLE
            lottie.visibility = VISIBLE
            // The listener passes itself to onLottieEnded so it can be detached. Both end and
            // cancel run the same cleanup, so the static collected icon shows however the run
            // stops.
            lottie.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) = onLottieEnded(lottie, this)
                override fun onAnimationCancel(animation: Animator) = onLottieEnded(lottie, this)
                override fun onAnimationRepeat(animation: Animator) {}
            })
            lottie.playAnimation()
        } else {
            binding.lottieCollect.cancelAnimation()
            binding.lottieCollect.visibility = GONE
            binding.ivImg.visibility = VISIBLE
            binding.ivImg.setImageResource(DrawableRes2.immersive_collect_yellow)
        }
    }

    private fun onLottieEnded(animation: LottieAnimationView, listener: Animator.AnimatorListener) {
        // Removing the listener stops it from firing again on a later play of the same view.
        animation.removeAnimatorListener(listener)
        animation.visibility = GONE
        binding.ivImg.visibility = VISIBLE
        binding.ivImg.setImageResource(DrawableRes2.immersive_collect_yellow)
    }

    /**
     * 没有收藏样式
     */
    fun showUncollected() {
        // The cancel runs first. If an animated collect is in flight, its listener's cancel
        // callback sets the collected drawable, and the lines below then overwrite it with the
        // uncollected one.
        binding.lottieCollect.cancelAnimation()
        binding.lottieCollect.visibility = GONE
        binding.ivImg.visibility = VISIBLE
        binding.ivImg.setImageResource(DrawableRes2.immersive_collect)
    }

    fun setCollectCount(num: Int) {
        binding.tvCount.text = when {
            // Zero or negative counts show the Strings.collect label instead of a number. Positive
            // counts are formatted by FormatUtils.formatToMyriad with NUMERIAL_1.
            num <= 0 -> context.getString(Strings.collect)
            else -> FormatUtils.formatToMyriad(num, FormatUtils.NUMERIAL_1)
        }
    }

    /**
     * The margin is set here rather than in init because layoutParams comes from the parent and
     * can still be null during construction. The safe cast below skips parents whose params carry
     * no margins.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 动态添加底部 margin
        applyBottomMargin()
    }

    /**
     * 动态应用底部 margin
     * 在 View attached 后执行
     */
    private fun applyBottomMargin() {
        if (RemoteConfigManager.isIconSpacingEnabled()) {
            (layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.apply {
                val diffDp = 14
                // 14 dp rounded to pixels: density 2.75 gives 38.5, which roundToInt makes 39, and
                // density 3.0 gives 42.
                val deltaPx = (diffDp * resources.displayMetrics.density).roundToInt()
                // The params are reassigned only when the value differs, so reattaching does not
                // request another layout.
                if (bottomMargin != deltaPx) {
                    bottomMargin = deltaPx
                    layoutParams = this
                }
            }
        }
    }

}
