package selritro.ui

import app.selritro.SelriTroInputManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted tag list to the input manager. Duplicates collapse in the set.
 */
object ListToSetCollector : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        SelriTroInputManager.refreshTags(tags = value.toSet())
    }
}
