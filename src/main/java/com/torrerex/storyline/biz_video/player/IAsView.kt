package com.torrerex.storyline.biz_video.player

import android.view.View

/**
 * 从一个MediaPlayer=>View的对象
 */
interface IAsView {
    /**
     * 返回一个view对象
     */
    fun asView(): View
}
