/*
 * Holds one identity level's look: its gradient, title and border colors, tag text and colors, and
 * badge and shadow resource ids.
 */
package app.mine.ui

import androidx.compose.ui.graphics.Color

data class IdentifyLevelStyle(
    val gradientStart: Color,
    val gradientEnd: Color,
    val titleColor: Color,
    val borderColor: Color,
    val levelTagText: String,
    val levelTagTextColor: Color,
    val levelTagBgColor: Color,
    val levelTagBorderColor: Color,
    val badgeRes: Int,
    val badgeShadowRes: Int
)
