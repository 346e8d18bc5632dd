/*
 * Declares two callbacks: one when seeking starts and one with the Int position when it ends.
 */
package com.torrerex.storyline.biz_mainpage.trending

/**
 * 播放器拖动回调
 */
interface IOnSeekListener {
    fun onSeekStart()
    fun onSeekCompletion(pos: Int)
}
