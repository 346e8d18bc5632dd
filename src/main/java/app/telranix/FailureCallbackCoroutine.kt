/*
 * Reports failure by invoking the optional callback with false; without a callback it returns
 * null.
 */
package app.telranix

import kotlinx.coroutines.CoroutineScope

/**
 * 处理失败回调，通知调用方操作失败。
 * @param cb 失败回调，可空
 */
class FailureCallbackCoroutine(
    private val cb: ((Boolean) -> Unit)?
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return cb?.invoke(false)
    }
}
