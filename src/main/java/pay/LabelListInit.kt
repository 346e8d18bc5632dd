/*
 * Resets a Compose list state to hold only the given label name, or an empty list when the name is
 * null.
 */
package pay

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class LabelListInit(
    private val labelName: String?,
    private val labelListState: MutableState<List<String>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val list = mutableListOf<String>()
        if (labelName != null) list.add(labelName)
        labelListState.value = list
    }
}
