package app.tab

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One home tab's list and its loading flags, held as Compose state so the tab redraws on change. */
class TabState {
    /**
     * A snapshot list: adding or removing entries redraws its readers, but a change inside an
     * entry does not.
     */
    val items = mutableStateListOf<Any?>()
    var refreshing by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var expanded by mutableStateOf(false)
}
