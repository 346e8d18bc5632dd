/*
 * Orders pairs ascending by their Int first element, ignoring the second value.
 */
package com.torrerex.storyline.biz_mainpage.main.feedback

class PairFirstComparator : Comparator<Pair<Int, *>> {
    override fun compare(a: Pair<Int, *>, b: Pair<Int, *>): Int {
        return compareValues(a.first, b.first)
    }
}
