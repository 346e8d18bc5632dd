/*
 * Closes the easter egg dialog through dismissIfAlive when the GIF animation, set by the load
 * listener to play once, ends.
 */
package app.collect

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

internal class EasterEggAnimationCallback(
    private val activity: Activity,
    private val dialog: Dialog
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        EasterEggDialog.dismissIfAlive(activity, dialog)
    }
}
