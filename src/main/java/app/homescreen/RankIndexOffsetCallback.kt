/*
 * Hands the wrapped callback index plus one. For example, 4 becomes 5.
 */
package app.homescreen

class RankIndexOffsetCallback(private val callback: (Int) -> Unit) : (Int) -> Unit {

    fun forwardNextIndex(index: Int) {
        callback(index + 1)
    }

    override fun invoke(index: Int) {
        forwardNextIndex(index)
    }
}
