/*
 * Invokes the suspending action once with the given list.
 */
package app.series

/**
 * 以给定列表调用挂起回调
 */
suspend fun <T> ListActionCoroutine(
   action: suspend (List<T>) -> Unit,
   items: List<T>
) {
    action(items)
}
