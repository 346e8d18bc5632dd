package drama.detail.ui

/**
 * Index lookup that always yields null.
 */
class IndexGetterNoop(
    private val items: List<*>,
) : (Int) -> Any? {
    // Reads the item only for its bounds check; the result is always null.
    private fun touchItem(index: Int): Any? {
        // Throws for an index outside items.
        items[index]
        return null
    }

    override fun invoke(index: Int) = touchItem(index)
}
