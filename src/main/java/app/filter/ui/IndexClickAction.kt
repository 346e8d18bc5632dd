/*
 * Binds a fixed index to a callback, so invoking it passes that index.
 */
package app.filter.ui

internal class IndexClickAction(
    private val onClick: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() = onClick(index)
}
