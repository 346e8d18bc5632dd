// Stand-in for the Kyant liquid-glass renderer's GlassShadow, which the plain stand-in does not draw.
package com.kyant.liquidglass.shadow

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

class GlassShadow(val elevation: Dp, val offset: DpOffset = DpOffset.Zero)
