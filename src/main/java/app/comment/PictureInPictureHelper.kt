package app.comment

import android.content.Context
import app.permission.OverlayPermissionHelper
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The picture-in-picture window (PipService's floating player) as a screen under it sees it:
 * whether it is up, and its player paused, resumed or resized as that screen comes and goes.
 * One helper per activity, reached under both of its names, forActivity and getInstance.
 */
class PictureInPictureHelper private constructor(private val context: Context) {

    /**
     * True whenever PipService runs, whichever screen started it.
     */
    fun isInPipMode(): Boolean = PipService.isRunning()

    fun isActive(): Boolean = isInPipMode()

    /** The small window's permission explanation is on screen. */
    val isDialogShowing: Boolean get() = OverlayPermissionHelper.isShowing

    /** The window is up with a player in it. */
    fun canEnterPip(): Boolean = isInPipMode() && PipManager.player != null

    fun resumePip() {
        PipManager.player?.play()
    }

    fun pausePip() {
        PipManager.player?.pause()
    }

    /** The screen changed size: the window works out its size again. */
    fun onConfigChanged() {
        // Does nothing while the window is down.
        if (isInPipMode()) PipManager.notifyExpanded()
    }

    /** The activity's screen lets go of the window: it closes, and this helper is forgotten. */
    fun release() {
        // Falls back to the activity context when applicationContext is null.
        PipService.stop(context.applicationContext ?: context)
        // The next forActivity call for this context builds a fresh helper.
        helpers.remove(context)
    }

    fun destroy() = release()

    companion object {
        // Keys and values are both weak. An activity that is gone, or a helper nobody holds, drops
        // out, and forActivity then makes a new one.
        private val helpers = WeakHashMap<Context, WeakReference<PictureInPictureHelper>>()

        fun forActivity(context: Context): PictureInPictureHelper =
            helpers[context]?.get()
                ?: PictureInPictureHelper(context).also { helpers[context] = WeakReference(it) }

        fun getInstance(context: Context): PictureInPictureHelper = forActivity(context)
    }
}
