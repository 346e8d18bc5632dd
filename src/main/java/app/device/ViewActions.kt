package app.device

import android.view.View

private const val FADE_MS = 250L

/** Shows the view, its alpha rising from 0 to 1. */
fun fadeIn(view: View) {
    // Cancelling a fade-out drops its end action, which would otherwise hide the view again.
    view.animate().cancel()
    view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setDuration(FADE_MS).start()
}

/** Lowers the view's alpha to 0, then hides it. */
fun fadeOut(view: View) {
    view.animate().cancel()
    // The view keeps its place in layout until the fade ends, then turns GONE.
    view.animate().alpha(0f).setDuration(FADE_MS).withEndAction { view.visibility = View.GONE }.start()
}

/** Runs the block unless it ran under the same key within the last second. */
fun guardedAction(key: String, block: () -> Unit) = AppHelper.runWithKeyGuard(key = key, block = block)
