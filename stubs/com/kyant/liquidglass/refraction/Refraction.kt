// Stand-in for the Kyant liquid-glass renderer's refraction settings, which the plain stand-in does not draw.
package com.kyant.liquidglass.refraction

import androidx.compose.ui.unit.Dp

class RefractionHeight(val value: Dp)

class RefractionAmount(val value: Dp)

class InnerRefraction(val height: RefractionHeight, val amount: RefractionAmount)
