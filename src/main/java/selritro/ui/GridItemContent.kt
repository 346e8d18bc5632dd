/*
 * Renders one lazy grid cell as a centered text label picked from insertions by index. Tapping the
 * label runs an InsertTextAction, which writes that label into the shared text field state. The
 * enabled flag only changes the text color; clicks are handled either way.
 */
package selritro.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

class GridItemContent(
    private val insertions: List<String>,
    private val density: Density,
    private val enabled: Boolean,
    private val context: Context,
    private val state: MutableState<TextFieldValue>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within insertions, or the list lookup throws.
        val item = insertions[index]
        // Keyed on item and context, so recomposition reuses the same click action until either
        // one changes.
        val clickAction = remember(item, context) { InsertTextAction(item, context, state) }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = item,
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(interactionSource = null, indication = null, onClick = clickAction),
                color = if (enabled) Color.White else Color.Black,
                fontSize = with(density) { 32.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 35.dp.toSp() },
            )
        }
    }
}
