/*
 * Stores trimmed text in SelriTroInputManager's key-value store, under the key applyId_type, as a
 * suspend function on a coroutine scope.
 */
package app.selritro

import kotlinx.coroutines.CoroutineScope

class SaveStringLambda(
    val text: String,
    val applyId: String,
    val type: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val textStr = text.trim()
        // Text that is empty or only whitespace removes the key.
        if (textStr.isNotBlank()) {
            SelriTroInputManager.keyValue.encode(applyId + "_" + type, textStr)
        } else {
            SelriTroInputManager.keyValue.remove(applyId + "_" + type)
        }
    }
}
