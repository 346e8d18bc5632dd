package app.telranix

/** Asked by ImmersivePageAdapter for the next page when the feed nears its end (TrendingFragment). */
interface LoadMoreListener {
    /**
     * The listener does the loading itself; nothing is returned to the adapter.
     */
    fun onLoadMore()
}
