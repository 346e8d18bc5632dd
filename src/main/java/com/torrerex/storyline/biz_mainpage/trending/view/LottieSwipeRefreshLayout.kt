package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The trending feed's pull-to-refresh container: a SwipeRefreshLayout whose indicator can be
 * pushed down below a host's top bar.
 */
class LottieSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwipeRefreshLayout(context, attrs) {

    fun interface OnRefreshListener : SwipeRefreshLayout.OnRefreshListener

    /** Moves the indicator's rest and pulled positions down by [offset] pixels. */
    fun setIndicatorOffset(scale: Boolean, offset: Int) {
        // Keeps the travel between rest and pulled positions: start -40, end 64, offset 100 gives
        // 60 and 164. It reads the current start, so a second call adds the offset again.
        val travel = progressViewEndOffset - progressViewStartOffset
        setProgressViewOffset(scale, progressViewStartOffset + offset, progressViewStartOffset + offset + travel)
    }
}
