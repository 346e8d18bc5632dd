package model

/** A recommended drama as the home widget and its add dialog show it. */
data class StoryItem(
    val oneId: String? = null,
    val title: String? = null,
    val vertPoster: String? = null,
    val fallbackPoster: String? = null,
) {
    fun posterUrl(): String? = vertPoster

    /** The image shown when the poster is blank. */
    fun imageUrl(): String? = fallbackPoster
}
