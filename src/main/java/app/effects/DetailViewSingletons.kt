/*
 * Holds one shared composable lambda that draws a single-line AI-generated disclosure: an 18dp
 * icon, a 2dp gap and a fixed Chinese notice in a translucent color. Because the lambda is a
 * property of an object, every caller reuses the same instance instead of building its own.
 */
package app.effects

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.res.Color2
import res.R.drawable as DrawableRes2

internal object DetailViewSingletons {
    /**
     * Callers place this inside their own layout. The Row fills the available width and is held at
     * 18dp tall, so the icon and text share one vertical center.
     */
    val aiLabelContent: @Composable () -> Unit =
        {
                Row(
                    modifier = Modifier.height(18.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(id = DrawableRes2.ic_ai_generated),
                        contentDescription = "AI Generated",
                        modifier = Modifier.size(18.dp)
                    )

                    Spacer(modifier = Modifier.width(2.dp))

                    // The font size is 12dp converted to sp through the current density, so the
                    // label renders at 12dp whatever the system font scale is.
                    Text(
                        text = "作者声明：内容由AI生成",
                        color = colorResource(Color2.color_0x66FFFFFF),
                        fontSize = with(LocalDensity.current) { 12.dp.toSp() },
                        fontWeight = FontWeight(330)
                    )
                }
        }
}
