/*
 * Stores a set of picture strings in SelriTroInputManager's key-value store, as a suspend function
 * that runs on a coroutine scope.
 */
package app.selritro

import kotlinx.coroutines.CoroutineScope

class SaveSetLambda(
    val pictures: Set<String>,
    val applyId: String,
    val type: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (pictures.isNotEmpty()) {
            SelriTroInputManager.keyValue.encode(applyId + "_" + type + "_picture", pictures)
        } else {
            // An empty set removes the key instead of storing an empty value.
            SelriTroInputManager.keyValue.remove(applyId + "_" + type + "_picture")
        }
    }
}
