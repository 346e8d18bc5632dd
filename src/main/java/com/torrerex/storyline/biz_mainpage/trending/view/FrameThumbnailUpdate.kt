/*
 * Loads the frame at a seek position on the IO dispatcher, shows it in the vertical poster, then
 * works the view's shared frame task queue from its last entry.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FrameThumbnailUpdate(private val view: PlayDetailHorizontalControllerView, private val pos: Long) {

    suspend fun update() {
        // Without a card holder or player, nothing loads and the task queue is left untouched.
        val holder = view.adapter.getPlayerCardHolder() ?: return
        val player = holder.currentPlayer ?: return
        var bitmap: Bitmap? = null
        withContext(Dispatchers.IO) {
            bitmap = VideoFrameLoader(player, pos).load()
        }
        bitmap?.run {
            view.binding.pendingVertPoster.setImageBitmap(this)
        }

        //只看最后一个任务：未在执行就执行它，已在执行就清空任务列表
        view.frameTasks.lastOrNull()?.let {
            if (it.isRun()) {
                view.frameTasks.clear()
            } else {
                it.run()
            }
        }
    }
}
