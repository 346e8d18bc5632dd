/*
 * Turns an index into mapper(items[index]), and throws for any index outside items.
 */
package comment.ui

/**
 * 功能：按下标取出列表项并交给 mapper 转换
 */
class ListItemMapper<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = mapper(items[index])
}
