/*
 * Disposal handler that dismisses the bottom sheet dialog when its effect leaves composition.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetDismisser(
    private val dialog: BottomSheetDialog
) : DisposableEffectResult {
    override fun dispose() {
        // Skips the dismiss call when the dialog is already closed.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
