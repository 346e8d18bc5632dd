/*
 * Orders pairs ascending by their Int first element only.
 */
package app.selritro

class PairFirstComparator : Comparator<Pair<Int, String?>> {
    override fun compare(a: Pair<Int, String?>, b: Pair<Int, String?>): Int {
        return compareValues(a.first, b.first)
    }
}
