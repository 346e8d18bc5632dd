// Stand-in for the Kyant liquid-glass renderer's GlassMaterial: the tint that the plain stand-in draws; blur is not drawn.
package com.kyant.liquidglass.material

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The app names the tint either brush/alpha or tintColor/innerTintAlpha; both mean the same here. */
class GlassMaterial(
    val blurRadius: Dp = 0.dp,
    brush: Brush? = null,
    alpha: Float? = null,
    tintColor: Brush? = null,
    innerTintAlpha: Float? = null,
) {
    val tint: Brush = tintColor ?: brush ?: SolidColor(Color.Transparent)
    val tintAlpha: Float = innerTintAlpha ?: alpha ?: 1f
}
