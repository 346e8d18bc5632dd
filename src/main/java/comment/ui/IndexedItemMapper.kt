/*
 * Applies transform to items[index], so a grid can map positions to values.
 */
package comment.ui

/** 按下标取出条目并映射 */
internal class IndexedItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    override fun invoke(index: Int): R = transform(items[index])
}
