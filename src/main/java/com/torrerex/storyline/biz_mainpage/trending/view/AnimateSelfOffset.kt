/*
 * Moves the self offset of every bound holder in the card's adapter: holders other than the
 * current one jump straight to 1 for show or 0 for hide, while the current holder is animated
 * there frame by frame if its progress is playing, or set at once if not.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.app.Activity
import kotlinx.coroutines.delay

/**
 * 动画，控制卡片的偏移量
 */
internal class AnimateSelfOffset(private val card: ImmersiveVideoCard, private val show: Boolean) {

    suspend operator fun invoke() {
        val ctx = card.rootView.context as? Activity ?: return
        if (ctx.isFinishing || ctx.isDestroyed) {
            return
        }
        val adapter = card.adapter
        // 自己的viewHolder
        val current = adapter?.getCurrentHolder()
        // 所有的viewHolder
        val list = adapter?.getBoundHolders().orEmpty()
        // 显示时，偏移量，current指向的就是自己，需要偏移1
        val selfOffset = if (show) 1f else 0f
        // 其他所有的卡片，直接设置偏移量
        for (holder in list) {
            if (holder !== current) {
                holder.selfColor.setSelfOffset(selfOffset)
            }
        }

        if (current == null) {
            return
        }
        val progress = current.preloadSecondsLazy()
        if (!(progress?.isPlaying() == true)) {
            // 当前没有播放，直接设置偏移量并结束
            current.selfColor.setSelfOffset(selfOffset)
            return
        }

        // Starts at the opposite end and moves 0.01 per 16 ms frame, so a full sweep takes about
        // 100 frames, roughly 1.6 s.
        var offsetF = if (show) 0f else 1f
        // 每一帧动画的偏移量
        val step = (if (show) 0.01f else -0.01f)
        while (true) {
            // Rechecked every frame since the Activity may end during delay.
            if (ctx.isFinishing || ctx.isDestroyed) {
                return
            }
            // 动画期间，设置偏移量
            current.selfColor.setSelfOffset(offsetF)

            if (step > 0 && offsetF >= 1f) {
                break
            } else if (step < 0 && offsetF <= 0f) {
                break
            }
            offsetF += step
            delay(16)
        }
    }
}
