/*
 * Holds one process-wide Coil ImageLoader, built lazily from the app context with RGB_565 bitmaps
 * on first access; createImageLoader builds a new one on each call.
 */
package coldstart

import android.app.Application
import android.graphics.Bitmap
import coil.ImageLoader
import com.blankj.utilcode.util.Utils

object ImageLoaderHolder {
    private val imageLoaderLazy: Lazy<ImageLoader> = lazy { createImageLoader() }

    fun createImageLoader(): ImageLoader {
        val app: Application = Utils.getApp()
        return ImageLoader.Builder(app)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    }

    val imageLoader: ImageLoader by imageLoaderLazy
}
