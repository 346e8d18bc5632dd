/*
 * Comment button for an immersive feed item, inflated from LayoutRes.immersive_comment and reached
 * through CountBinding. Construction hides the whole button unless the comment_switch config is
 * on. As in the collect button, it also resizes the icon and drops the label's top margin when
 * RemoteConfigManager allows it. Attaching to a window then applies the configured bottom margin.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.RemoteConfigManager
import res.R.layout as LayoutRes
import config.RemoteConfig
import app.binding.CountBinding
import kotlin.math.roundToInt

class ImmersiveCommentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: CountBinding
    init {
        val view = inflate(context, LayoutRes.immersive_comment, this)
        binding = CountBinding.bind(view as ViewGroup)

        // 编辑模式下不读取配置
        if (!isInEditMode) {
            // true is passed as the second argument to getBoolean, and the button is GONE only
            // when the call returns false.
            visibility = if (RemoteConfig.getBoolean("comment_switch", true)) {
                VISIBLE
            } else {
                GONE
            }
        }


        // 动态设置图标尺寸
        if (RemoteConfigManager.isMmkvReady()) {
            val density = context.resources.displayMetrics.density
            // Only ivImg is resized here, to 44 dp; at density 3.0 that is 132 px.
            val size = (44 * density).toInt()

            // 设置图标尺寸
            (binding.ivImg.layoutParams as ViewGroup.LayoutParams).apply {
                width = size
                height = size
            }.also {
                binding.ivImg.layoutParams = it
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

    fun setCommentCount(num: Int) {
        // Zero or negative counts show the fixed prompt text instead of a number. Positive counts
        // are shown as plain toString output, unlike the collect and share buttons.
        binding.tvCount.text = if (num <= 0) "抢首评" else num.toString()
    }

    /**
     * 动态应用底部 margin
     * 在 View attached 后执行
     */
    private fun applyBottomMargin() {
        if (RemoteConfigManager.isIconSpacingEnabled()) {
            (layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.apply {
                val diffDp = 14
                val deltaPx = (diffDp * resources.displayMetrics.density).roundToInt()
                if (bottomMargin != deltaPx) {
                    bottomMargin = deltaPx
                    layoutParams = this
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyBottomMargin()
    }
}
