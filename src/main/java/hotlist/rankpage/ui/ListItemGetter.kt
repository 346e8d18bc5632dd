package hotlist.rankpage.ui

class ListItemGetter(private val items: List<*>) : (Int) -> Any? {

    // Touches the item so an out-of-range index still fails, but supplies no value
    fun getItem(i: Int): Any? {
        items[i]
        return null
    }

    /**
     * Every in-range index yields null.
     */
    override fun invoke(index: Int): Any? {
        return getItem(index)
    }
}
