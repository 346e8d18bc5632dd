/*
 * Sorts pairs by their Int first value in ascending order and ignores the string.
 */
package app.comment

/**
 * 按配对的序号排序。
 */
internal class PairFirstComparator : Comparator<Pair<Int, String?>> {
    override fun compare(
        a: Pair<Int, String?>,
        b: Pair<Int, String?>
    ): Int = compareValues(a.first, b.first)
}
