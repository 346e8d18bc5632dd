/*
 * Calls the mapper with an index and the list element at that index.
 */
package drama.detail.ui

class IndexedMapper(
    private val mapper: (Int, Any?) -> Any?,
    private val list: List<Any?>,
) {
    operator fun invoke(index: Int): Any? = mapper.invoke(index, list[index])
}
