/*
 * Holds one shared MediaMetadataRetriever, guarded by a single lock, and extracts thumbnail frames
 * from whichever video path was set last. setPath must be called before getFrame. Until then, or
 * after release, getFrame returns null. getFrame converts the millisecond time to microseconds and
 * caps the width at maxWidth, scaling inside the retriever on API 29+ and by hand below that. Any
 * decoding error yields null instead of an exception.
 */
package com.torrerex.storyline.biz_video.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import java.io.IOException

object VideoFrameExtractor {
    private val lock = Any()
    private var retriever: MediaMetadataRetriever? = null
    private var videoPath: String? = null
    private var currentPath: String? = null

    /**
     * 按宽度缩放图片
     */
    private fun scaleBitmap(bmp: Bitmap, maxWidth: Int): Bitmap {
        // Bitmaps already within maxWidth come back unchanged. Larger ones keep their aspect
        // ratio, e.g. 1280x720 with maxWidth 320 gives ratio 0.25 and a 320x180 result.
        if (bmp.width <= maxWidth) return bmp
        val ratio = maxWidth.toFloat() / bmp.width
        val bitmap = Bitmap.createScaledBitmap(bmp, maxWidth, (bmp.height * ratio).toInt(), true)

        return bitmap
    }

    // 通过反射设置低内存解码参数（RGB_565）
    private fun setLowMemoryDecodeOptions() {
        try {
            val method = android.media.MediaMetadataRetriever::class.java
                .getDeclaredMethod("setBitmapOptions", android.graphics.BitmapFactory.Options::class.java)
            method.invoke(retriever, android.graphics.BitmapFactory.Options().apply {
                inPreferredConfig = android.graphics.Bitmap.Config.RGB_565
            })
        } catch (_: Exception) {}
    }

    fun getFrame(timeMs: Long, maxWidth: Int = 320): Bitmap? {
        synchronized(lock) {
            val retriever = this.retriever ?: return null
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Both bounds are maxWidth, so the frame fits a maxWidth square box. The time
                    // is multiplied by 1000 because the retriever takes microseconds.
                    retriever.getScaledFrameAtTime(
                        timeMs * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST,
                        maxWidth,
                        maxWidth
                    )
                } else {
                    val origin = retriever.getFrameAtTime(
                        timeMs * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST
                    ) ?: return null
                    // Android 10 以下降级方案
                    scaleBitmap(origin, maxWidth)
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    @Throws(IOException::class)
    fun release() {
        synchronized(lock) {
            retriever?.release()
            retriever = null
            videoPath = null
        }
    }

    fun setPath(path: String) {
        synchronized(lock) {
            // Skips reloading a source that is already open. After a failed load currentPath is
            // null, so the same path is tried again.
            if (currentPath == path && retriever != null) {
                return
            }
            // Releases the previous retriever before replacing it.
            retriever?.release()
            retriever = MediaMetadataRetriever()
            try {
                if (path.startsWith("http")) { // 支持网络视频抽帧
                    retriever?.setDataSource(path, HashMap<String,String>())
                } else {
                    retriever?.setDataSource(path)
                }
                currentPath = path
                setLowMemoryDecodeOptions()
            } catch (e: Exception) {
                e.printStackTrace()
                currentPath = null
            }
        }
    }
}
