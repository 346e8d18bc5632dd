package com.torrerex.storyline.biz_mainpage.main.feedback

/**
 * Orders pairs by their Int index only, ignoring the second value.
 */
class PairFirstComparator : Comparator<Pair<Int, *>> {
    override fun compare(p0: Pair<Int, *>, p1: Pair<Int, *>): Int {
        return compareValues(p0.first, p1.first)
    }
}
