package effects

/** The index kept inside the list's bounds: below 0 gives 0, past the end the last index (0 for an empty list). */
fun clampIndex(list: List<*>, index: Int): Int = index.coerceIn(0, (list.size - 1).coerceAtLeast(0))
