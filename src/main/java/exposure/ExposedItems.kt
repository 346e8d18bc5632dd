package exposure

/**
 * Exposure keys (position followed by oneId) already reported from the search page's hot list; the
 * search page empties it when it opens, so each page reports its items once.
 */
val exposedItems = mutableSetOf<String>()
