/*
 * Turns an index into transform(index, items[index]). An index outside items throws.
 */
package app.homescreen

class IndexedListMapper(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    fun mapIndexedItem(i: Int): Any? =
        transform(i, items[i])

    override fun invoke(index: Int): Any? =
        mapIndexedItem(index)
}
