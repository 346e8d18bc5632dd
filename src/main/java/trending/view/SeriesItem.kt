package trending.view

/**
 * One drama of a series, as a row of the series sheet (SeriesListSheet) built by SeriesListManager.
 */
data class SeriesItem(
    val oneId: String,
    val title: String?,
    val vertPoster: String?,
    val description: String?,
    val rankTag: List<String>?,
    val collectCount: Int?,
    val isCollected: Boolean,
    val seasonTitle: String?,
    val isCurrentlyPlaying: Boolean,
)
