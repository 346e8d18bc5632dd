/*
 * Immutable value holding one drama card's title, a cover of any type, and its oneId.
 */
package app.mine.retention

data class DramaCardItem(
    val title: String,       // 剧集标题
    val cover: Any,
    val oneId: String
)
