/*
 * Carries a vertical poster, oneId, play order and progress for one entry.
 */
package pay

data class WidgetPosterInfo(
    val vertPoster: String?,
    val oneId: String?,
    val playOrder: Int,
    val progress: Long,
)
