/*
 * Shows a preview frame of the current video at the given position. It sizes both frame views to
 * the video's orientation and makes them visible. It then extracts the bitmap on the IO dispatcher
 * and starts or clears the pending frame tasks.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import androidx.core.view.updateLayoutParams
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.storyline.biz_video.frame.VideoFrameExtractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateFrameLambda(
    private val view: PlayDetailControllerView,
    private val position: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(view) {
            // With no current holder nothing changes; with no player the views are left untouched.
            val holder = adapter.currentHolder ?: return
            holder.currentPlayer?.let {
                if (it.videoWidth > it.videoHeight) {
                    // The tag remembers which orientation was applied, so both views are resized
                    // only when the orientation changes.
                    if (binding.ivFrame.tag != "horizontal") {
                        binding.ivFrame.tag = "horizontal"
                        binding.ivFrame.updateLayoutParams {
                            width = ConvertUtils.dp2px(96f)
                            height = ConvertUtils.dp2px(54f)
                        }

                        binding.ivFrameBack.updateLayoutParams {
                            width = ConvertUtils.dp2px(96f)
                            height = ConvertUtils.dp2px(54f)
                        }
                    }
                } else if (it.videoWidth < it.videoHeight) {
                    if (binding.ivFrame.tag != "vertical") {
                        binding.ivFrame.tag = "vertical"
                        binding.ivFrame.updateLayoutParams {
                            width = ConvertUtils.dp2px(54f)
                            height = ConvertUtils.dp2px(96f)
                        }
                        binding.ivFrameBack.updateLayoutParams {
                            width = ConvertUtils.dp2px(54f)
                            height = ConvertUtils.dp2px(96f)
                        }
                    }
                }
                binding.ivFrame.visibility = View.VISIBLE
                binding.ivFrameBack.visibility = View.VISIBLE
                // Extraction runs on the IO dispatcher, and the bitmap is set after returning to
                // the calling context; a null frame keeps the previous image.
                withContext(Dispatchers.IO) {
                    VideoFrameExtractor.setPath(it.uri.toString())
                    VideoFrameExtractor.getFrame(position, ConvertUtils.dp2px(54f))
                }?.let { bitmap -> binding.ivFrame.setImageBitmap(bitmap) }

                // 启动任务
                frameTasks.lastOrNull()?.let { task ->
                    if (!task.isRun) {
                        task.run()
                    } else {
                        // 最后一个任务已在运行，清空队列
                        frameTasks.clear()
                    }
                }
            }
        }
    }
}
