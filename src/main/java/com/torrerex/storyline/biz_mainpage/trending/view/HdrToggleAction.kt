/*
 * Exposes the layout's HDR toggle as a no-argument function value.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

/** 切换 HDR 效果 */
class HdrToggleAction(private val layout: PlaySettingLayout) : () -> Unit {
    override fun invoke() = layout.toggleHdrMode()
}
