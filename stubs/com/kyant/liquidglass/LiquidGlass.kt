// Stand-in for the Kyant liquid-glass renderer (com.kyant.liquidglass): draws the content on its material's plain tint, without the glass effect.
package com.kyant.liquidglass

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import com.kyant.liquidglass.highlight.GlassHighlight
import com.kyant.liquidglass.material.GlassMaterial
import com.kyant.liquidglass.refraction.InnerRefraction
import com.kyant.liquidglass.shadow.GlassShadow

/** The content behind the glass; the stand-in samples nothing, so it only keeps the background colour. */
class LiquidGlassProviderState(val backgroundColor: Color)

@Composable
fun rememberLiquidGlassProviderState(backgroundColor: Color): LiquidGlassProviderState =
    remember(backgroundColor) { LiquidGlassProviderState(backgroundColor) }

fun Modifier.liquidGlassProvider(state: LiquidGlassProviderState): Modifier = this

class GlassStyle(
    val shape: Shape = RectangleShape,
    val innerRefraction: InnerRefraction? = null,
    val material: GlassMaterial = GlassMaterial(),
    val highlight: GlassHighlight = GlassHighlight.Default,
    val shadow: GlassShadow? = null,
    val refraction: InnerRefraction? = innerRefraction,
)

fun Modifier.liquidGlass(state: LiquidGlassProviderState, style: GlassStyle): Modifier =
    clip(style.shape).background(style.material.tint, style.shape, style.material.tintAlpha)
