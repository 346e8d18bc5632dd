/*
 * Passes index plus one to the wrapped callback, so 0 arrives as 1.
 */
package app.homescreen

class ListIndexOffsetCallback(private val callback: (Int) -> Unit) : (Int) -> Unit {

    fun forwardNextIndex(index: Int) {
        callback(index + 1)
    }

    override fun invoke(index: Int) {
        forwardNextIndex(index)
    }
}
