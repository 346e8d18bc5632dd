// Stand-in for the Kyant liquid-glass renderer's GlassHighlight (the rim light), which the plain stand-in does not draw.
package com.kyant.liquidglass.highlight

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class GlassHighlight(val width: Dp) {
    companion object {
        val Default = GlassHighlight(1.dp)
    }
}
