package app.filter.ui

internal class ListItemGetter(private val items: List<*>) : Function1<Int, Any?> {
    // Indexes the list but always yields null.
    override fun invoke(index: Int): Any? {
        // Called only for its bounds check, throwing when index is outside the list.
        items.get(index)
        return null
    }
}
