package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The speeds that the settings panel offers, with the text that the top bar shows for each. */
private val playSpeeds = listOf(
    0.75f to "0.75x", 1.0f to "1.0x", 1.1f to "1.1x", 1.25f to "1.25x",
    1.5f to "1.5x", 2.0f to "2.0x", 3.0f to "3.0x"
)

/**
 * The play-speed choices as one row: the selected speed is bold on a tinted chip, the remote default
 * carries a "默认" line; a tap hands the speed and its text to [onSpeedChanged].
 */
@Composable
fun showPlaySpeedScreen(
    selectedSpeed: Float,
    remoteDefaultSpeed: Float,
    isDarkMode: Boolean,
    onSpeedChanged: (Float, String) -> Unit
) {
    // The chip tint (14%), the unselected labels (60%) and the 默认 line (50%) are alpha steps of
    // this one colour.
    val textColor = if (isDarkMode) Color.White else Color.Black
    // SpaceBetween spreads the seven chips across the full width, with the first and last at the
    // edges.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        playSpeeds.forEach { (speed, text) ->
            val selected = speed == selectedSpeed
            Column(
                modifier = Modifier
                    .background(
                        if (selected) textColor.copy(alpha = 0.14f) else Color.Transparent,
                        RoundedCornerShape(24.dp)
                    )
                    .clickable { onSpeedChanged(speed, text) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = text,
                    color = if (selected) textColor else textColor.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
                // Also an exact match, so the line shows only when the remote default is one of
                // the listed speeds. A chip can be both selected and default.
                if (speed == remoteDefaultSpeed) {
                    Text(text = "默认", color = textColor.copy(alpha = 0.5f), fontSize = 10.sp)
                }
            }
        }
    }
}
