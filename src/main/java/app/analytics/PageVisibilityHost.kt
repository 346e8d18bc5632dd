package app.analytics

import android.view.MotionEvent
import android.widget.FrameLayout

/** A feed page, or the pager that holds feed pages and hands each call on to its current page. */
interface PageVisibilityHost {
    fun setFeedContainer(container: FrameLayout)
    fun refreshFeed()
    /**
     * True plays and false pauses; the pager passes it on to its current page.
     */
    fun setPlaying(play: Boolean)
    fun dispatchSeekTouch(event: MotionEvent)
    fun setPanelShowing(showing: Boolean)
}
