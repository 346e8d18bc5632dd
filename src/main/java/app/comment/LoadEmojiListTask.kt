/*
 * Reads the comma-joined sticker draft stored in CommentInputManager.mmkv under
 * "oneId_episodeId_reviewId_emoji" and returns it as a list.
 */
package app.comment

import kotlinx.coroutines.CoroutineScope

/**
 * 异步读取指定的表情列表。
 */
internal class LoadEmojiListTask(
    private val oneId: String,
    private val episodeId: String,
    private val reviewId: String
) : suspend (CoroutineScope) -> List<String> {

    override suspend fun invoke(scope: CoroutineScope): List<String> {
        val emojiListText = CommentInputManager.mmkv
            .decodeString("${oneId}_${episodeId}_${reviewId}_emoji", "") ?: ""
        // A missing or blank value gives an empty list. Blank entries are dropped, so "a,,b"
        // becomes [a, b].
        return if (emojiListText.isBlank()) {
            emptyList()
        } else {
            emojiListText.split(",").filter { it.isNotBlank() }
        }
    }
}
