/*
 * Turns a transform over (index, item) into a function of the index alone.
 */
package drama.detail.ui

class IndexedInvokeMapper2(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    private fun mapAt(index: Int): Any? = transform(index, items[index])

    override fun invoke(index: Int) = mapAt(index)
}
