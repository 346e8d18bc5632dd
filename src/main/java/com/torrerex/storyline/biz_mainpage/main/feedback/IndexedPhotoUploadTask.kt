/*
 * Wraps one uploadPhoto call as a suspend function of a CoroutineScope and pairs the result with
 * the given index. Any exception becomes a failed Result instead of propagating.
 */
package com.torrerex.storyline.biz_mainpage.main.feedback

import kotlinx.coroutines.CoroutineScope

class IndexedPhotoUploadTask(
    private val index: Int,
    private val model: FeedbackViewModel,
    private val path: String
) : suspend (CoroutineScope) -> Result<Pair<Int, String?>> {
    override suspend fun invoke(scope: CoroutineScope): Result<Pair<Int, String?>> = runCatching {
        return@runCatching model.uploadPhoto(path).let {
            // 将下标 index 与上传结果中 "?" 之前的部分配对
            index to it?.split("?")?.first()
        }
    }
}
