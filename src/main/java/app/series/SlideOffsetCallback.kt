/*
 * On each slide, passes action the negated product of ratio and the distance from the sheet's top
 * to the root view's bottom; state changes are ignored.
 */
package app.series

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SlideOffsetCallback(
    private val action: (Int) -> Unit,
    private val ratio: Float
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) { }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // For example, a root height of 2000 and a top of 1200 give 800, and a ratio of 0.5 then
        // passes -400.
        val peekHeight = bottomSheet.rootView.height  - bottomSheet.top
        val cellHeightOffset = (peekHeight * ratio).toInt()
        action(-cellHeightOffset)
    }
}
