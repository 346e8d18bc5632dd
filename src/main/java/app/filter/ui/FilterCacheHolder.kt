package app.filter.ui

/**
 * What the drama library's exposure tracking shares across its cards and filter rows: the
 * callbacks run with the visible item indices, the keys already reported, all under [lock].
 */
internal object FilterCacheHolder {
    /**
     * Hold this lock for every read and write of the three collections below.
     */
    val lock = Any()
    val callbacks = mutableListOf<suspend (List<Int>) -> Unit>()
    val reportedItems = mutableListOf<String>()
    val exposedButtons = mutableSetOf<String>()
}
