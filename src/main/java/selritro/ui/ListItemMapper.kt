/*
 * Adapts a list plus a mapping function into an index-to-result function.
 */
package selritro.ui

class ListItemMapper<T, R>(
    private val mapper: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    override fun invoke(index: Int): R = mapper(items[index])
}
