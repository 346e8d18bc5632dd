/*
 * Reads the draft text stored in CommentInputManager.mmkv under "oneId_episodeId_reviewId", with
 * no suffix. It returns an empty string when the key is absent.
 */
package app.comment

import kotlinx.coroutines.CoroutineScope

/**
 * 异步读取指定的文本。
 */
internal class LoadStringTask(
    private val oneId: String,
    private val episodeId: String,
    private val reviewId: String
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String =
        CommentInputManager.mmkv
            .decodeString("${oneId}_${episodeId}_${reviewId}", "") ?: ""
}
