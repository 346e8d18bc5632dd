/*
 * Share button for an immersive feed item, driven by a three-value state machine held in state.
 * From STATE_WECHAT, startShareAnimation hides the share icon, moves to STATE_ANIM and plays the
 * Lottie view. When that animation ends, a listener moves to STATE_CLICKABLE and shows the
 * ic_wechat_share drawable in the icon's place. Only resetShare returns to STATE_WECHAT and
 * restores the share icon. Views are looked up by id, so each reference is nullable and every
 * access is null-safe.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.DrawableRes2
import com.airbnb.lottie.LottieAnimationView
import com.torrerex.dependencies.utils.FormatUtils
import app.config.RemoteConfigManager
import res.R.id as IdRes
import res.R.layout as LayoutRes

class ImmersiveShareButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var shareIcon: ImageView? = null
    private var wechatShareAnimation: LottieAnimationView? = null

    /**
     * The state starts at STATE_WECHAT, the idle state in which startShareAnimation is accepted.
     */
    private var state = STATE_WECHAT

    init {
        val view = inflate(context, LayoutRes.immersive_share, this)
        val viewGroup = view as ViewGroup

        shareIcon = findViewById(IdRes.iv_img)
        wechatShareAnimation = findViewById(IdRes.lottie_wechat_share)

        // 动态设置图标尺寸
        if (RemoteConfigManager.isMmkvReady()) {
            val density = context.resources.displayMetrics.density
            val size = (44 * density).toInt()

            // 设置图标尺寸
            shareIcon?.let {
                (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = size
                    height = size
                }.also { params ->
                    it.layoutParams = params
                }
            }

            wechatShareAnimation?.let {
                (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = size
                    height = size
                }.also { params ->
                    it.layoutParams = params
                }
            }
        }
        // 去掉下方间距
        if (RemoteConfigManager.isIconSpacingEnabled()) {
            // 移除下方空间：将 tvCount 的 topMargin 设为 0
            findViewById<android.widget.TextView>(IdRes.tv_count)?.let {
                (it.layoutParams as android.view.ViewGroup.MarginLayoutParams).apply {
                    topMargin = 0
                }.also { params ->
                    it.layoutParams = params
                }
            }
        }
    }

    /**
     * True in both STATE_ANIM and STATE_CLICKABLE, so it stays true after the animation has
     * finished, until resetShare runs.
     */
    val isAnimating: Boolean
        get() = state != STATE_WECHAT

    fun resetShare() {
        state = STATE_WECHAT
        // Listeners are removed before cancelling, so no callback from the cancelled run can later
        // set STATE_CLICKABLE or swap in the ic_wechat_share drawable.
        wechatShareAnimation?.removeAllAnimatorListeners()
        wechatShareAnimation?.cancelAnimation()
        wechatShareAnimation?.visibility = INVISIBLE
        shareIcon?.setImageResource(DrawableRes2.icon_share_new)
        shareIcon?.visibility = VISIBLE
    }

    fun startShareAnimation() {
        // Calls outside STATE_WECHAT are ignored, so a second tap cannot replay the animation or
        // add another listener.
        if (state != STATE_WECHAT) return
        state = STATE_ANIM

        shareIcon?.visibility = INVISIBLE

        // The listener is attached before playAnimation so that the end of this run is seen. Each
        // accepted call adds one listener, and only resetShare clears them.
        showWechatIconAfterAnimation()
        wechatShareAnimation?.visibility = VISIBLE
        wechatShareAnimation?.playAnimation()
    }

    private fun showWechatIconAfterAnimation() {
        wechatShareAnimation?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                state = STATE_CLICKABLE
                wechatShareAnimation?.visibility = INVISIBLE

                // 动画结束后显示微信分享图标
                shareIcon?.setImageResource(DrawableRes2.ic_wechat_share)
                shareIcon?.visibility = VISIBLE
            }

            // A cancel leaves state at STATE_ANIM and the views unchanged; resetShare restores the
            // idle look.
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    fun setShareCount(num: Int) {
        findViewById<android.widget.TextView>(IdRes.tv_count)?.text = when {
            // Zero or negative counts show the fixed label text. Positive counts go through
            // FormatUtils.formatToMyriad, as the collect count does.
            num <= 0 -> "分享"
            else -> FormatUtils.formatToMyriad(num, FormatUtils.NUMERIAL_1)
        }
    }

    companion object {
        private const val STATE_WECHAT = 0
        private const val STATE_ANIM = 1
        private const val STATE_CLICKABLE = 2
    }
}
