/*
 * Draws a level badge only when the type starts with "skilledPerson" (official) or "appraisal"
 * (expert), and draws nothing for any other or null type. The badge kind sets the box width, the
 * background image and the text colour. The boolean flag only switches to the white background
 * images. The level text sits right-aligned over the background inside one Box.
 */
package comment.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import resources.R.color as Colors
import resources.R.drawable as Drawables
import resources.R.font as Fonts

/**
 * Built once at top level, so every recomposition reuses the same FontFamily.
 */
val badgeFontFamily = FontFamily(Font(Fonts.douyu_font_subset))

@Composable
fun BadgeIcon(type: String?, levelNumber: String?, modifier: Modifier = Modifier, isTikTokVersion: Boolean = false) {
    val density = LocalDensity.current
    // The "== true" check turns a null type into false. For example, "appraisal_1" makes only the
    // expert flag true.
    val isOfficialBadge = type?.startsWith("skilledPerson") == true
    val isExpertBadge = type?.startsWith("appraisal") == true

    if (isOfficialBadge || isExpertBadge) {
        // The official badge is 111.dp wide and the expert badge is 100.dp wide; the width is
        // added after the caller's modifier.
        Box(
            modifier = modifier.width(if (isOfficialBadge) 111.dp else 100.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // 徽章背景
            if (isTikTokVersion) {
                // With the flag set, the white variants of the two backgrounds are used.
                Image(
                    painter = painterResource(
                        when {
                            // Any badge that is not official reaches this Box only as an expert
                            // badge, so else always means expert.
                            isOfficialBadge -> Drawables.wei_guan_daren_white
                            else -> Drawables.jupingjia_white
                        }
                    ),
                    contentDescription = "Badge background"
                )
            } else {
                Image(
                    painter = painterResource(
                        when {
                            isOfficialBadge -> Drawables.wei_guan_daren
                            else -> Drawables.jupingjia
                        }
                    ),
                    contentDescription = "Badge background"
                )
            }

            // 等级文字
            val textColor = when {
                // The colour pairs with the background: pink for official, green for expert.
                isOfficialBadge -> colorResource(Colors.badge_pink)
                else -> colorResource(Colors.badge_green)
            }

            // A null levelNumber shows as the text "null". Converting 9.6.dp to sp through the
            // current density keeps the text the same physical size whatever the user's font scale
            // is.
            Text(
                text = levelNumber.toString(),
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 4.dp),
                fontFamily = badgeFontFamily,
                style = TextStyle(
                    color = textColor,
                    fontSize = with(density) { 9.6.dp.toSp() }
                )
            )
        }
    }
}

@Preview(showBackground = false)
@Composable
fun BadgeIconPreview() {
    // Shows an expert badge with a six-digit level.
    BadgeIcon(type = "appraisal", levelNumber = "456298")
}
