package app.analytics

/** The pager fragment that holds feed pages; a page reports its gestures to it. */
interface PagerHost {
    fun disallowPagerInterception()
    /**
     * onChildDraggingChanged passes false here for as long as a card is being dragged.
     */
    fun setTopBarVisible(visible: Boolean)

    /** The top bar stays hidden while a page's card is being dragged. */
    fun onChildDraggingChanged(dragging: Boolean) = setTopBarVisible(!dragging)

    /** A horizontal swipe in a page goes to the pager. */
    fun onHorizontalGestureDetected() = disallowPagerInterception()
}
