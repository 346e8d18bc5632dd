package app.mine.ui

/**
 * The choices of the filter dialog (type, duration, time); "全部" means no filter in that group.
 */
data class FilterOptions(
    val type: String,
    val duration: String,
    val time: String,
)
