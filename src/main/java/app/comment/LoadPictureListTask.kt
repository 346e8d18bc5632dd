/*
 * Reads the saved picture-path set from CommentInputManager.mmkv under
 * "oneId_episodeId_reviewId_picture".
 */
package app.comment

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * 异步读取指定的图片列表并检查文件。
 */
internal class LoadPictureListTask(
    private val oneId: String,
    private val episodeId: String,
    private val reviewId: String
) : suspend (CoroutineScope) -> Set<String> {

    override suspend fun invoke(scope: CoroutineScope): Set<String> {
        val pictureSet = CommentInputManager.mmkv
            .decodeStringSet("${oneId}_${episodeId}_${reviewId}_picture", emptySet())
            ?: emptySet()
        // Only paths whose file still exists on disk are kept, so deleted images drop out of the
        // draft.
        return pictureSet
            .filter { File(it).exists() }
            .toSet()
    }
}
