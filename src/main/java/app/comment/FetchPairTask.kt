/*
 * Calls SelriTroInputManager.uploadFile with the timeout and url, then pairs requestId with the
 * returned address cut at its first "?". Any thrown error is returned as a failed Result.
 */
package app.comment

import app.selritro.SelriTroInputManager
import kotlinx.coroutines.CoroutineScope

/**
 * 获取地址并去掉查询参数，结果与序号配对。
 */
internal class FetchPairTask(
    private val requestId: Int,
    private val timeoutMillis: Long,
    private val url: String,
) : suspend (CoroutineScope) -> Result<Pair<Int, String?>> {
    override suspend fun invoke(scope: CoroutineScope): Result<Pair<Int, String?>> {
        return runCatching {
            // A null return stays null. An address without "?" is kept whole.
            requestId to SelriTroInputManager.uploadFile(timeoutMillis, url)?.split("?")?.first()
        }
    }
}
