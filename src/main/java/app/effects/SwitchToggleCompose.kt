/*
 * Draws a stateless on/off switch: a rounded track colored by checked, with a 20dp thumb image at
 * the end when checked and at the start otherwise. A click reports the inverted value through
 * onCheckedChange. The caller must pass that value back as checked for the switch to move.
 */
package app.effects

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import res.R.drawable as DrawableRes

/**
 * When enabled is false the track ignores clicks. When onCheckedChange is null, clicks are
 * accepted but change nothing.
 */
@Composable
fun SwitchToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    checkedTint: Color? = null,
    uncheckedTint: Color? = null,
    padding: Dp = 4.dp,
    enabled: Boolean = true,
    dimmed: Boolean,
) {
    val checkedColor = Color(0xFF3482FF)
    // dimmed only changes the unchecked track color. The checked color stays the same either way.
    val uncheckedColor =
        if (dimmed) {
            Color(0x33FFFFFF)
        } else {
            Color(0xFFE5E5E5)
        }

    val boxAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart

    val effectiveUncheckedTint = uncheckedTint

    val effectiveCheckedTint = checkedTint

    // remember keeps one interaction source across recompositions. With indication set to null
    // below, clicks show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier =
            modifier
                .background(
                    color = if (checked) checkedColor else uncheckedColor,
                    shape = RoundedCornerShape(23.dp)
                ).clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = {
                        onCheckedChange?.invoke(!checked)
                    }
                ),
        contentAlignment = boxAlignment
    ) {
        // Padding is applied only on the side the thumb rests against. For example, checked with
        // 4dp gives end=4dp and start=0dp.
        Image(
            painter = painterResource(id = DrawableRes.play_setting_clear_btn),
            contentDescription = "toggle_icon",
            modifier =
                Modifier
                    .padding(
                        start = if (!checked) padding else 0.dp,
                        end = if (checked) padding else 0.dp
                    ).size(20.dp),
            contentScale = ContentScale.Fit,
            colorFilter = (if (checked) effectiveCheckedTint else effectiveUncheckedTint)?.let {
                // When the tint for the current state is null, no color filter is set and the
                // drawable keeps its own colors.
                androidx.compose.ui.graphics
                    .ColorFilter
                    .tint(it)
            }
        )
    }
}
