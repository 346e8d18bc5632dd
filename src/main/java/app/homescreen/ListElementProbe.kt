package app.homescreen

/**
 * Reads the element at the given index and always returns null.
 */
class ListElementProbe(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        // The read still throws for an out-of-range index.
        items[i]
        return null
    }
}
