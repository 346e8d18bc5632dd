/*
 * Immutable series entry: id, optional display texts and a watching flag.
 */
package drama.detail.ui

data class SeriesWorkItem(
    val oneId: String,
    val title: String?,
    val poster: String?,
    val seasonLabel: String?,
    val isWatching: Boolean,
)
