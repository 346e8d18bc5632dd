/*
 * Renders one filter chip per lazy-list item. The label is taken from labels at that index, and
 * the chip shows as selected when the index equals selectedIndex.
 */
package app.filter.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ChipItemContent(
    private val labels: List<*>,
    private val selectedIndex: Int,
    private val onClick: (Int) -> Unit,
    private val dark: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemsIndexed: LazyItemScope, index: Int) {
        // Each element of labels must be a String, or this cast throws.
        val label = labels[index] as String
        // Keyed on onClick and index, so recomposition reuses the same action object until either
        // one changes.
        val onChipClick = remember(onClick, index) { IndexClickAction(onClick, index) }
        FilterChip(
            text = label,
            selected = selectedIndex == index,
            onClick = onChipClick,
            dark = dark,
        )
    }
}
