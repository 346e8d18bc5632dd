package drama.detail.ui

class ListGetNull(private val list: List<Any?>) {
    // Touches the element (bounds check) but always yields null.
    operator fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of yielding null.
        list[index]
        return null
    }
}
