/*
 * Provides a suspend run that returns at once doing nothing.
 */
package drama.detail.ui

class PlaceholderCoroutine {
    suspend fun run() { }
}
