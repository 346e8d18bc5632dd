package screen

/**
 * Whether the hot list page is shown and active; HotListActivity clears both when it is created
 * and when it is destroyed.
 */
private var hotListShown = false
private var hotListActive = false

fun setHotListShown(shown: Boolean) {
    hotListShown = shown
}

fun setHotListActive(active: Boolean) {
    hotListActive = active
}
