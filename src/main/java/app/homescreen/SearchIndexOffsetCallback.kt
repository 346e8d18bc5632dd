/*
 * Calls the wrapped callback with index plus one, so 2 arrives as 3.
 */
package app.homescreen

class SearchIndexOffsetCallback(private val callback: (Int) -> Unit) : (Int) -> Unit {

    fun forwardNextIndex(index: Int) {
        callback(index + 1)
    }

    override fun invoke(index: Int) {
        forwardNextIndex(index)
    }
}
