/*
 * Suspend task that sizes the frame preview views to the current video's orientation, loads a
 * bitmap for the given index on the IO dispatcher and shows it. It then looks at the controller's
 * queued frame tasks and either runs the newest one or clears the queue.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import androidx.core.view.isVisible
import com.blankj.utilcode.util.ConvertUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FrameOrientationLoader(
    private val controllerView: ControllerView,
    private val index: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns early, leaving the views untouched, when there is no adapter, current holder or
        // player.
        val adapter = controllerView.adapter ?: return
        val holder = adapter.currentHolder ?: return
        val player = holder.currentPlayer ?: return
        // Landscape video gets 96x54 dp and portrait gets 54x96 dp; equal width and height leaves
        // the sizes as they were.
        if (player.videoWidth > player.videoHeight) {
            // The tag remembers the orientation last applied, so layout params are reassigned only
            // when the orientation changes.
            if (controllerView.binding.ivFrame.tag != "horizontal") {
                controllerView.binding.ivFrame.tag = "horizontal"
                (controllerView.binding.ivFrame.layoutParams).also { params ->
                    params.width = ConvertUtils.dp2px(96f)
                    params.height = ConvertUtils.dp2px(54f)
                    // Assigning layoutParams back is what makes the new width and height take
                    // effect.
                    controllerView.binding.ivFrame.layoutParams = params
                }

                (controllerView.binding.ivFrameBack.layoutParams).also { params ->
                    params.width = ConvertUtils.dp2px(96f)
                    params.height = ConvertUtils.dp2px(54f)
                    controllerView.binding.ivFrameBack.layoutParams = params
                }
            }
        } else if (player.videoWidth < player.videoHeight) {
            if (controllerView.binding.ivFrame.tag != "vertical") {
                controllerView.binding.ivFrame.tag = "vertical"
                (controllerView.binding.ivFrame.layoutParams).also { params ->
                    params.width = ConvertUtils.dp2px(54f)
                    params.height = ConvertUtils.dp2px(96f)
                    controllerView.binding.ivFrame.layoutParams = params
                }

                (controllerView.binding.ivFrameBack.layoutParams).also { params ->
                    params.width = ConvertUtils.dp2px(54f)
                    params.height = ConvertUtils.dp2px(96f)
                    controllerView.binding.ivFrameBack.layoutParams = params
                }
            }
        }
        controllerView.binding.ivFrame.isVisible = true
        controllerView.binding.ivFrameBack.isVisible = true
        // A null bitmap leaves the image view showing whatever it already had.
        val bitmap = withContext(Dispatchers.IO, VideoFrameLoadTask(player, index))
        if (null != bitmap) {
            controllerView.binding.ivFrame.setImageBitmap(bitmap)
        }
        // Only the last queued task is checked, and the rest are dropped when it has already run.
        controllerView.frameTasks.lastOrNull()?.also {
            if (!it.isRun())
                it.run()
            else {
                controllerView.frameTasks.clear()
            }
        } // 执行还未执行完毕的任务
    }

}
