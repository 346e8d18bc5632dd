/*
 * Wraps a Runnable and sets isRun once it starts running.
 */
package com.torrerex.storyline.biz_video.frame

internal class FrameTask(private val runnable: Runnable) : Runnable {

    var isRun = false

    override fun run() {
        isRun = true
        runnable.run()
    }
}
