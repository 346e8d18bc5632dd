/*
 * Clips a view to a rectangle with 16dp corners converted to pixels, using the sizes given at
 * construction when no view is passed.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.blankj.utilcode.util.ConvertUtils

/**
 * 圆角轮廓提供者
 * 用于悬浮窗视图的圆角裁剪。
 */
class RoundedOutlineProvider(
    private val defaultWidth: Int,
    private val defaultHeight: Int
) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        outline?.setRoundRect(
            0, 0,
            view?.width ?: defaultWidth,
            view?.height ?: defaultHeight,
            ConvertUtils.dp2px(16f).toFloat()
        )
    }
}
