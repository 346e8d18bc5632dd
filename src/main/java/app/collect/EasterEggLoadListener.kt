/*
 * Glide listener for the easter egg GIF. On success it sets up single playback and attaches the
 * callback that closes the dialog at the end; on failure it closes the dialog at once.
 */
package app.collect

import android.app.Activity
import android.app.Dialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class EasterEggLoadListener(
    private val activity: Activity,
    private val dialog: Dialog
) : RequestListener<GifDrawable> {
    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Loop count 1 and a restart from the first frame make the GIF play once from its start,
        // so the end callback can fire.
        resource.setLoopCount(1)
        resource.stop()
        resource.startFromFirstFrame()
        resource.registerAnimationCallback(EasterEggAnimationCallback(activity, dialog))
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable?>,
        isFirstResource: Boolean
    ): Boolean {
        EasterEggDialog.dismissIfAlive(activity, dialog)
        return false
    }
}
