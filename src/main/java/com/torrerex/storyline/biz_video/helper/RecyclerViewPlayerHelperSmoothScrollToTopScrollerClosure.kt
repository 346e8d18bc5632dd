/*
 * Smooth scroller that aligns the target item's top with the list's top edge and scrolls at 50 ms
 * per inch of travel.
 */
package com.torrerex.storyline.biz_video.helper

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class RecyclerViewPlayerHelperSmoothScrollToTopScrollerClosure(context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // At 480 dpi this gives about 0.104 ms per pixel, so a 1920-pixel scroll takes about 200
        // ms.
        return 50.0f / displayMetrics.densityDpi
    }

    override fun getVerticalSnapPreference(): Int {
        return LinearSmoothScroller.SNAP_TO_START
    }
}
