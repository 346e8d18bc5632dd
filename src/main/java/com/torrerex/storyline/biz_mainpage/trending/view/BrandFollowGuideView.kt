/*
 * Shows a guide hint that starts gone and transparent, inflates its layout on first show, slides
 * in from 8dp to the right while fading in over 200ms, and fades out after a delay or an explicit
 * hide. show, hide and detaching each first cancel the pending auto-hide and any running
 * animation, so the latest call wins.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.updateLayoutParams

import com.blankj.utilcode.util.ConvertUtils

import app.config.RemoteConfigManager
import app.binding.ViewBrandFollowGuideBinding
import res.R.layout as LayoutRes

@StabilityInferred(parameters = 0)
class BrandFollowGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: ViewBrandFollowGuideBinding
    private val autoHideRunnable = Runnable { hide() }
    var onShown: (() -> Unit)? = null
    var onHidden: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        visibility = GONE
        alpha = 0f
    }

    // 布局在首次显示时才加载
    private fun ensureBinding() = if (!::binding.isInitialized) ViewBrandFollowGuideBinding.bind(
        inflate(context, LayoutRes.view_brand_follow_guide, this) as ViewGroup
    ).also { binding = it } else binding

    fun show(delay: Long = 3000) {
        ensureBinding()

        // 箭头右边距：按配置取 24dp 或 28dp
        val density = context.resources.displayMetrics.density
        // Example at density 3: enabled gives 72px, otherwise 84px.
        if (RemoteConfigManager.isIconSpacingEnabled()) {
            binding.ivArrow.updateLayoutParams<MarginLayoutParams> {
                marginEnd = (density * 24).toInt()
            }
        } else {
            binding.ivArrow.updateLayoutParams<MarginLayoutParams> {
                marginEnd = (density * 28).toInt()
            }
        }

        cancelPending()
        // 从右侧滑入效果
        translationX = ConvertUtils.dp2px(8f).toFloat()
        alpha = 0f
        visibility = VISIBLE
        // The listener stays on this view's animator, so hide clears it with setListener(null) to
        // keep onShown from firing at the end of the fade-out.
        animate().translationX(0f).alpha(1f).setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onShown?.invoke()
                }
            }).start()
        // With the default 3000ms the hint is fully opaque for about 2800ms after the 200ms
        // entrance; zero or negative leaves it up until hide is called.
        if (delay > 0) postDelayed(autoHideRunnable, delay)
    }

    fun hide() {
        cancelPending()
        // The end action runs only when the fade finishes normally, so a show arriving mid-fade
        // cancels it and the view stays visible without onHidden.
        animate().setListener(null).alpha(0f).setDuration(150).withEndAction {
            visibility = GONE
            onHidden?.invoke()
        }.start()
    }

    private fun cancelPending() {
        removeCallbacks(autoHideRunnable)
        animate().cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelPending()
    }
}
