package image

import coil.Coil
import coil.ImageLoader
import com.blankj.utilcode.util.Utils

/** The app's one image loader, the one App builds as Coil's ImageLoaderFactory. */
object ImageLoaderManager {
    /**
     * Coil gives back its single loader, built on first use from App's ImageLoaderFactory.
     */
    fun getLoader(): ImageLoader = Coil.imageLoader(Utils.getApp())
}
