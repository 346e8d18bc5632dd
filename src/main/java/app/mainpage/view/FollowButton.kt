/*
 * Draws a pill-shaped clickable follow button whose background, text color and leading add icon
 * depend on followed, withAdd and transparentFollowed.
 */
package app.mainpage.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2

@Composable
fun FollowButton(
    followed: Boolean,
    text: String,
    modifier: Modifier = Modifier,
    withAdd: Boolean = true,
    transparentFollowed: Boolean = false,
    onClick: () -> Unit
) {
    val density = LocalDensity.current
    // add icon only in the non-followed state
    val showAdd: Boolean = !followed && withAdd
    // Not followed always uses one color, and transparentFollowed matters only once followed is
    // true, choosing between two followed backgrounds.
    val bgColor = if (!followed) {
        colorResource(id = Color2.color_0xFFFF002B)
    } else {
        if (transparentFollowed) {
            colorResource(id = Color2.color_0x1AFFFFFF)
        } else {
            colorResource(id = Color2.color_0xFFF7F7F7)
        }
    }
    val textColor = if (!followed) {
        colorResource(id = Color2.color_0xFFFFFFFF)
    } else {
        if (transparentFollowed) {
            // Followed text is white or black at 60% opacity, paired with the translucent or solid
            // followed background chosen above.
            Color.White.copy(alpha = 0.6f)
        } else {
            Color.Black.copy(alpha = 0.6f)
        }
    }

    Row(
        modifier = modifier
            .height(30.dp)
            .background(bgColor, RoundedCornerShape(28.dp))
            .clickable(onClick = onClick)
            .padding(start = if (showAdd) 8.dp else 16.dp, end = 14.dp),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showAdd) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_actor_follow),
                contentDescription = "follow",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(2.dp))
        }

        Text(
            text = text,
            color = textColor,
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight(380),
            textAlign = TextAlign.Center
        )

    }
}
